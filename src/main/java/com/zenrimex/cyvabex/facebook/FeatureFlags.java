/*
 * Works out from the app channel and the UMENG_CHANNEL metadata, once per instance, whether the
 * Facebook feature is on, and guards calls that only the JusTalkc channel may make.
 */
package com.zenrimex.cyvabex.facebook;

import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.cyvabex.ui.ActionBarUtils;

public final class FeatureFlags {

    protected final boolean external = !JApplication.isJusTalkcChannel();
    /**
     * True for the JusTalkc channel itself; any other build needs the pro or kids channel, or an
     * "oppo" metadata channel.
     */
    protected final boolean enabled = !external
            || JApplication.isProChannel()
            || JApplication.isKidsChannel()
            || TextUtils.equals(ActionBarUtils.getMetaData(JApplication.instance, "UMENG_CHANNEL"), "oppo");

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Refreshes the user's profile from the server unless the flag turns Facebook off.
     */
    public final void queryProfile() {
        // The fetch runs only when enabled is false.
        if (!enabled) {
            ProfileManager.getInstance().fetchProfile();
        }
    }

    public static void checkCaller() {
        // Throws IllegalArgumentException for every build that is not the JusTalkc channel.
        if (!JApplication.isJusTalkcChannel()) {
            throw new IllegalArgumentException("CyvaBex invoke justalc's method");
        }
    }
}
