/*
 * Static helpers that decide whether to offer rate-us, check for a pending unignored version, and
 * record that rate-us was shown.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrimex.cyvabex.call2.VersionChecker;
import com.zenrimex.cyvabex.data.ContainerHolder;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

public final class RateUsHelper {

    // Rate us is not offered on the xiaomi channel
    public static boolean shouldShowRateUs(Context context) {
        // Example: with a stored 0 and a settings_rate_version of 3, rate-us is offered. Once
        // markRateUsShown stores 3, 3 < 3 fails until the resource value rises.
        return !TextUtils.equals(ActionBarUtils.getMetaDataString(context, "UMENG_CHANNEL"), "xiaomi") &&
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getInt("settings_rate_us_a_five", 0) <
                context.getResources().getInteger(R.integer.settings_rate_version);
    }

    public static boolean isLoginValid() {
        String version = VersionChecker.getNewVersion();
        // True only when VersionChecker reports a new version that the user has not ignored.
        return version != null && !VersionChecker.isVersionIgnored(version);
    }

    public static void markRateUsShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(
                "settings_rate_us_a_five",
                context.getResources().getInteger(R.integer.settings_rate_version))
                .apply();
        // Posting this event lets EventBus subscribers react after the stored value has been
        // written.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ContainerHolder.NestedHolderB());
    }
}
