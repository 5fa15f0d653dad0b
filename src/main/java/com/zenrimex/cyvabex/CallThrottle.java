/*
 * Keeps one timestamp per id in a static map shared across the process and reports whether that id
 * was marked less than five minutes ago. Times come from SystemClock.elapsedRealtime, which counts
 * since boot.
 */
package com.zenrimex.cyvabex;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class CallThrottle {
    private static final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5);
    private static Map<String, Long> lastRequestTimes = new HashMap<>();

    public static boolean isWithinTimeout(String id) {
        Long lastRequestTime = lastRequestTimes.get(id);
        // An id that was never marked gives false. Example: marked at 1,000,000 ms and asked at
        // 1,200,000 ms, 200,000 is under 300,000, so true.
        return lastRequestTime != null && SystemClock.elapsedRealtime() - lastRequestTime < TIMEOUT_MILLIS;
    }

    public static void markRequested(String id) {
        long now = SystemClock.elapsedRealtime();
        lastRequestTimes.put(id, now);
    }
}
