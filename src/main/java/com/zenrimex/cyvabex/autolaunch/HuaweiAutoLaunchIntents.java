/*
 * Builds an explicit intent for the system manager's start-up screen, picking one of two activity
 * class names by SdkVersion.isSdkAtLeast(26).
 */
package com.zenrimex.cyvabex.autolaunch;

import android.content.ComponentName;
import android.content.Intent;

import com.zenrimex.cyvabex.util.SdkVersion;

/**
 * Opens the start-up manager of Huawei's phone manager; from API 26 it has moved.
 */
public final class HuaweiAutoLaunchIntents {

    public static Intent create() {
        Intent intent = new Intent();
        intent.setComponent(SdkVersion.isSdkAtLeast(26)
                ? new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
                : new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
        // The new-task flag lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
