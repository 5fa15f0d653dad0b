package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.cyvabex.R;

/**
 * Writes the defaults of the settings screens into the preferences, so that code reading a
 * setting before its screen was opened sees the screen's default. Values already set are kept.
 */
public final class SettingsHelper {

    public static void init(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.settings_call, false);
        PreferenceManager.setDefaultValues(context, R.xml.sounds, false);
        PreferenceManager.setDefaultValues(context, R.xml.privacy, false);
        PreferenceManager.setDefaultValues(context, R.xml.advanced_settings, false);
    }
}
