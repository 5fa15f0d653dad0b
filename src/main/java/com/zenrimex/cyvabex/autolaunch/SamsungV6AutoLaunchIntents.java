/*
 * Builds an explicit intent for a vendor battery screen, named by package and class.
 */
package com.zenrimex.cyvabex.autolaunch;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Opens the battery screen of Samsung's smart manager.
 */
public final class SamsungV6AutoLaunchIntents {

    public static Intent create() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"));
        // The new-task flag lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
