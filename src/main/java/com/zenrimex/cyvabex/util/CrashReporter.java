/*
 * Sends a message to Bugly as a caught RuntimeException, with a fixed tag prefixed to the text.
 */
package com.zenrimex.cyvabex.util;

import com.tencent.bugly.crashreport.CrashReport;

public final class CrashReporter {
    public static void reportException(String message) {
        CrashReport.postCatchedException(new RuntimeException("【Code review】" + message));
    }
}
