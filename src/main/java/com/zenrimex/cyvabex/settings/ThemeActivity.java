package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.cyvabex.R;

public class ThemeActivity extends BaseActivity {

    /**
     * Returns 1 when the stored version is below the resource version, and 0 otherwise. Example:
     * stored 2, resource 3 gives 1. A missing value counts as 0. Nothing here writes the stored
     * value.
     */
    public static int needThemeUpdate(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int oldVersion = sharedPreferences.getInt("settings_theme", 0);
        int latestVersion = context.getResources().getInteger(R.integer.settings_theme_version);
        return oldVersion < latestVersion ? 1 : 0;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_settings_theme;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Settings_theme);
    }

    @Override
    protected final String getPageName() {
        return "ThemeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged on every creation, including when the activity is recreated.
        UmengAnalytics.onEvent((Context) this, "theme_open", (String) null);
    }
}
