/*
 * Forwards tagged log text to MtcUtil; enabled is a flag that some callers test first.
 */
package com.cyvabex.ui;

import com.cyvabex.cloud.lemon.MtcUtil;

public final class DebugLog {
    public static boolean enabled = false;

    public static void info(String tag, String log) {
        MtcUtil.Mtc_AnyLogInfoStr(tag, log);
    }
}
