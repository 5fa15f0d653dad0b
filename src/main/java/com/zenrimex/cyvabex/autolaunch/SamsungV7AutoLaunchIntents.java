/*
 * Builds an explicit intent that names a vendor battery activity by its package and class.
 */
package com.zenrimex.cyvabex.autolaunch;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Opens the battery screen of Samsung's device care.
 */
public final class SamsungV7AutoLaunchIntents {

    public static Intent create() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));
        // Flagged as a new task so callers without an activity can launch it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
