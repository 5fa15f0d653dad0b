/*
 * Shows the app version and the versions of the native call and media libraries as a list of
 * preferences, plus an entry that opens the advanced settings screen. The activity only hosts the
 * fragment, which fills each preference summary when it is created.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcMedia;
import com.cyvabex.cloud.lemon.MtcVer;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;

public class VersionActivity extends BaseActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Version);
    }

    @Override
    protected final String getPageName() {
        return "VersionActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation because the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, new AppVersionHelper())
                    .commit();
        }
    }

    public static final class AppVersionHelper extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

        @Override
        public final void initPreferences() {
            addPreferencesFromResource(R.xml.version);

            findPreference("version_appname").setTitle(LoginManager.getAppLabel());
            // The summary is the version label followed by the channel name read from the manifest
            // meta-data.
            findPreference("version_appname").setSummary(getAppVersionLabel(getActivity()) + " " +
                    ActionBarUtils.getMetaData(getActivity(), "UMENG_CHANNEL"));
            findPreference("version_avatar").setSummary(MtcVer.Mtc_GetAvatarVersion());
            findPreference("version_giraffe").setSummary(MtcVer.Mtc_GetGiraffeVersion());
            findPreference("version_grape").setSummary(Zmf.getVersion());
            findPreference("version_jsm").setSummary(MtcConf.Mtc_GetJsmVersion());
            findPreference("version_lemon").setSummary(MtcVer.Mtc_GetLemonVersion());
            findPreference("version_melon").setSummary(MtcMedia.Mtc_GetMelonVersion());
            findPreference("version_watermelon").setSummary(MtcMedia.Mtc_GetMmeVersion());
            findPreference("version_advanced").setOnPreferenceClickListener(this);
        }

        /**
         * Opens advanced settings for the matching key. It returns true for every preference,
         * marking each click as handled.
         */
        @Override
        public final boolean onPreferenceClick(Preference preference) {
            if ("version_advanced".equals(preference.getKey())) {
                startActivity(new Intent(getActivity(), AdvancedSettingsActivity.class));
            }
            return true;
        }

        /**
         * Builds versionName plus the last five digits of versionCode. For example, versionName
         * "3.2" and versionCode 1203456 give "3.2 (03456)". It returns an empty string if the
         * package lookup fails.
         */
        private static String getAppVersionLabel(Context context) {
            PackageManager manager = context.getPackageManager();
            String version = "";
            try {
                PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
                String code = Integer.toString(packageInfo.versionCode);
                version = packageInfo.versionName + " (" + code.substring(code.length() - 5) + ")";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return version;
        }

        /**
         * Returns the plain versionName of this package, or an empty string when the lookup fails.
         */
        public static String getVersionName(Context context) {
            PackageManager manager = context.getPackageManager();
            String version = "";
            try {
                PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return version;
        }
    }
}
