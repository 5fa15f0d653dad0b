/*
 * True when the device's API level is at or above level.
 */
package com.zenrimex.cyvabex.util;

import android.os.Build;

public final class SdkVersion {
    public static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
