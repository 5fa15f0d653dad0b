/*
 * Builds an explicit intent for a vendor auto-run list, identified by package and class names.
 */
package com.zenrimex.cyvabex.autolaunch;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Opens the auto-run list of Samsung's smart manager (China).
 */
public final class SamsungV8AutoLaunchIntents {

    public static Intent create() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"));
        // The new-task flag allows launching from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
