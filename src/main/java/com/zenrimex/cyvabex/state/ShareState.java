package com.zenrimex.cyvabex.state;

import android.os.SystemClock;

/**
 * Remembers when the user last left the app to share something.
 */
public final class ShareState {
    private static long shareStartedAt;

    public static void onShareStarted() {
        shareStartedAt = SystemClock.elapsedRealtime();
    }
}
