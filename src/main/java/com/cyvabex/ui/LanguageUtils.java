/*
 * Selects the UI language. getSavedLanguage reads the stored code, getLocale turns it into a
 * Locale, and applyLanguage sets that Locale as the process default and in the given context's
 * resources. A code is either "auto", which follows the system's first locale, or
 * "language;COUNTRY". getLanguages lists the offered codes with localized names.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LanguageUtils {
    /**
     * Builds a new list on each call, with "auto" first and names taken from string resources in
     * the current language.
     */
    public static List<LanguageOption> getLanguages(Context context) {
        List<LanguageOption> languages = new ArrayList<>();
        languages.add(new LanguageOption("auto",
                context.getString(R.string.Auto)));
        languages.add(new LanguageOption("de;DE",
                context.getString(R.string.Germany)));
        languages.add(new LanguageOption("en;US",
                context.getString(R.string.English)));
        languages.add(new LanguageOption("es;ES",
                context.getString(R.string.Spanish)));
        languages.add(new LanguageOption("fr;FR",
                context.getString(R.string.French)));
        languages.add(new LanguageOption("it;IT",
                context.getString(R.string.Italian)));
        languages.add(new LanguageOption("nl;NL",
                context.getString(R.string.Dutch)));
        languages.add(new LanguageOption("pt;PT",
                context.getString(R.string.Portuguese)));
        languages.add(new LanguageOption("ru;RU",
                context.getString(R.string.Russian)));
        languages.add(new LanguageOption("ar;AR",
                context.getString(R.string.Arabic)));
        languages.add(new LanguageOption("zh;CN",
                context.getString(R.string.Simple_Chinese)));
        languages.add(new LanguageOption("zh;TW",
                context.getString(R.string.Traditional_Chinese)));
        languages.add(new LanguageOption("ja;JP",
                context.getString(R.string.Japanese)));
        languages.add(new LanguageOption("ko;KR",
                context.getString(R.string.Korean)));
        languages.add(new LanguageOption("hi;IN",
                context.getString(R.string.Hindi)));
        languages.add(new LanguageOption("tr;TR",
                context.getString(R.string.Turkish)));
        languages.add(new LanguageOption("vi;VI",
                context.getString(R.string.Vietnamese)));
        languages.add(new LanguageOption("id;ID",
                context.getString(R.string.Bahasa_Indonesia)));
        return languages;
    }

    public static void applyLanguage(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = getLocale(context);
        // The default affects Locale-sensitive formatting across the whole process, not only this
        // context.
        Locale.setDefault(locale);
        // When the SDK check passes, setLocale sets the locale list; otherwise the older locale
        // field is assigned.
        if (SdkVersion.isSdkAtLeast(24)) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Writes the config back so later lookups through these resources use the new locale.
        resources.updateConfiguration(config, dm);
    }

    public static Locale getLocale(Context context) {
        String lang = getSavedLanguage(context);
        Locale locale;
        if (lang.equals("auto")) {
            // Reads the system's configuration, not the app's, so an earlier applyLanguage does
            // not change what "auto" resolves to.
            Configuration systemConfig = Resources.getSystem().getConfiguration();
            if (SdkVersion.isSdkAtLeast(24)) {
                locale = systemConfig.getLocales().get(0);
            } else {
                locale = systemConfig.locale;
            }
        } else {
            String[] parts = lang.split(";");
            // "zh;TW" gives language zh and country TW. A stored value without ';' throws
            // ArrayIndexOutOfBoundsException.
            locale = new Locale(parts[0], parts[1]);
        }
        return locale;
    }

    public static String getSavedLanguage(Context context) {
        // Returns "auto" when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString("key_language", "auto");
    }

    /**
     * Pairs a language code in the form getLocale reads with its display name.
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
