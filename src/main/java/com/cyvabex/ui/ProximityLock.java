package com.cyvabex.ui;

import android.content.Context;
import android.os.PowerManager;

import com.zenrimex.cyvabex.JApplication;

/**
 * Wrapper for the proximity sensor. The proximity sensor is turned on by creating
 * a WakeLock with the PROXIMITY_SCREEN_OFF_WAKE_LOCK flag set on it.
 * So a proximity sensor doesn't need to be implemented explicitly.
 */
public final class ProximityLock {
    private static final String TAG = "MtcProximity";

    /**
     * Only one static lock exists. acquire does nothing while one is held, so repeated acquires
     * need a single release.
     */
    private static PowerManager.WakeLock wakeLock;

    public static void acquire() {
        DebugLog.info(TAG, "start");
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) JApplication.instance.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            // A failure is only logged. The lock object is kept, so later acquire calls do not
            // retry until release.
            try {
                wakeLock.acquire();
            } catch (Exception e) {
                DebugLog.info(TAG, "start failed: " + e.getMessage());
            }
        }
    }

    public static void release() {
        DebugLog.info(TAG, "stop");
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                DebugLog.info(TAG, "stop failed: " + e.getMessage());
            }
            // Cleared even when release threw, so the next acquire builds a fresh lock.
            wakeLock = null;
        }
    }
}
