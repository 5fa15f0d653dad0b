package com.cyvabex.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.AppResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LanguageUtils {
    /**
     * The first entry, "auto", means follow the system. The rest are "language;COUNTRY" codes,
     * which getLocale splits at ';' and which need exactly two parts.
     */
    public static List<LanguageOption> getLanguages(Context context) {
        List<LanguageOption> languages = new ArrayList<>();
        languages.add(new LanguageOption("auto",
                context.getString(AppResources.StringRes.Auto)));
        languages.add(new LanguageOption("de;DE",
                context.getString(AppResources.StringRes.Germany)));
        languages.add(new LanguageOption("en;US",
                context.getString(AppResources.StringRes.English)));
        languages.add(new LanguageOption("es;ES",
                context.getString(AppResources.StringRes.Spanish)));
        languages.add(new LanguageOption("fr;FR",
                context.getString(AppResources.StringRes.French)));
        languages.add(new LanguageOption("it;IT",
                context.getString(AppResources.StringRes.Italian)));
        languages.add(new LanguageOption("nl;NL",
                context.getString(AppResources.StringRes.Dutch)));
        languages.add(new LanguageOption("pt;PT",
                context.getString(AppResources.StringRes.Portuguese)));
        languages.add(new LanguageOption("ru;RU",
                context.getString(AppResources.StringRes.Russian)));
        languages.add(new LanguageOption("ar;AR",
                context.getString(AppResources.StringRes.Arabic)));
        languages.add(new LanguageOption("zh;CN",
                context.getString(AppResources.StringRes.Simple_Chinese)));
        languages.add(new LanguageOption("zh;TW",
                context.getString(AppResources.StringRes.Traditional_Chinese)));
        languages.add(new LanguageOption("ja;JP",
                context.getString(AppResources.StringRes.Japanese)));
        languages.add(new LanguageOption("ko;KR",
                context.getString(AppResources.StringRes.Korean)));
        languages.add(new LanguageOption("hi;IN",
                context.getString(AppResources.StringRes.Hindi)));
        languages.add(new LanguageOption("tr;TR",
                context.getString(AppResources.StringRes.Turkish)));
        languages.add(new LanguageOption("vi;VI",
                context.getString(AppResources.StringRes.Vietnamese)));
        languages.add(new LanguageOption("id;ID",
                context.getString(AppResources.StringRes.Bahasa_Indonesia)));
        return languages;
    }

    /**
     * Sets both the process default Locale and the resources configuration; only resources loaded
     * after this see the new language.
     */
    public static void applyLanguage(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = getLocale(context);
        Locale.setDefault(locale);
        if (SdkVersion.isSdkAtLeast(24)) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, dm);
    }

    public static Locale getLocale(Context context) {
        String lang = getSavedLanguage(context);
        Locale locale;
        if (lang.equals("auto")) {
            // System resources are read rather than the context's, because applyLanguage
            // overwrites the context's locale; reading that back would return the app's own
            // choice, not the device setting.
            Configuration systemConfig = Resources.getSystem().getConfiguration();
            if (SdkVersion.isSdkAtLeast(24)) {
                locale = systemConfig.getLocales().get(0);
            } else {
                locale = systemConfig.locale;
            }
        } else {
            String[] parts = lang.split(";");
            locale = new Locale(parts[0], parts[1]);
        }
        return locale;
    }

    public static String getSavedLanguage(Context context) {
        // Defaults to "auto" when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString("key_language", "auto");
    }

    /**
     * code is the value getLocale parses; name is the localized label shown to the user.
     */
    public static final class LanguageOption {

        public LanguageOption(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String code;
        public String name;
    }

}
