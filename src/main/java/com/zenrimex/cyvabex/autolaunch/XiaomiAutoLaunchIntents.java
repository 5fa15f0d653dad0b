/*
 * Builds an explicit intent for a vendor auto-start management screen, by package and class.
 */
package com.zenrimex.cyvabex.autolaunch;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Opens the auto-start list of Xiaomi's security center.
 */
public final class XiaomiAutoLaunchIntents {

    public static Intent create() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        // With the new-task flag, a context that is not an activity can start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
