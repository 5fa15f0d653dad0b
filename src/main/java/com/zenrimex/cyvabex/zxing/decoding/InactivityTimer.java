/*
 * Schedules activity.finish five minutes ahead on one daemon thread, posting it to the UI thread
 * when it fires. Each onActivity cancels the pending task and schedules a fresh one, so only the
 * latest call counts. Once the executor is shut down, nothing new is scheduled.
 */
package com.zenrimex.cyvabex.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scan screen after five minutes without a scan, so the camera is not left running.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final Activity activity;
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "InactivityTimer");
        // A daemon thread does not keep the JVM running on its own account.
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> pending;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /** Starts the five minutes again. */
    public void onActivity() {
        cancel();
        if (!executor.isShutdown()) {
            pending = executor.schedule(() -> activity.runOnUiThread(activity::finish),
                    INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    public void cancel() {
        if (pending != null) {
            // true interrupts the task if it is already running; a task that has not started never
            // runs.
            pending.cancel(true);
            pending = null;
        }
    }
}
