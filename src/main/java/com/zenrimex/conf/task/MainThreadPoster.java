/*
 * Singleton TaskPoster that queues each Runnable on the Android main looper, so tasks run later on
 * the UI thread in the order they were posted, whichever thread calls post.
 */
package com.zenrimex.conf.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Used to post tasks to the UI thread.
 *
 * @see TaskPoster
 */
public final class MainThreadPoster implements TaskPoster {
    private Handler handler = new Handler(Looper.getMainLooper());

    public static final class InstanceHolder {
        private static final TaskPoster instance = new MainThreadPoster();

        public static TaskPoster getInstance() {
            return instance;
        }
    }

    @Override
    public final void post(Runnable task) {
        handler.post(task);
    }

    private MainThreadPoster() {}
}
