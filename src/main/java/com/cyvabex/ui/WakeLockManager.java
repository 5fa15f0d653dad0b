/*
 * Keeps the CPU awake for three minutes through one shared partial wake lock, and each call
 * restarts that timeout.
 */
package com.cyvabex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

public final class WakeLockManager {

    private static PowerManager.WakeLock wakeLock = null;

    @SuppressLint("Wakelock")
    public static void acquireWakeLock() {
        long timeout = 3 * 60 * 1000;
        DebugLog.info("MtcWakeLock", "acquire:" + timeout);
        if (wakeLock == null) {
            // Created once on the first call, which needs LoginManager.context to be set already.
            wakeLock = ((PowerManager) LoginManager.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        } else if (wakeLock.isHeld()) {
            try {
                // Releasing a held lock first lets acquire(timeout) start a fresh three-minute
                // window.
                wakeLock.release();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            DebugLog.info("MtcWakeLock", "acquire already");
        }
        if (timeout < 0) {
            wakeLock.acquire();
        } else {
            wakeLock.acquire(timeout);
        }
        DebugLog.info("MtcWakeLock", "acquire end");
    }
}
