package com.zenrimex.cyvabex.utils;

import com.zenrimex.cyvabex.data2.TaskRunner;

/**
 * Runs the IM Realm tasks on TaskRunner's background thread, in the order given.
 */
public final class RealmTaskExecutor {

    private RealmTaskExecutor() {
    }

    public static void execute(Runnable task) {
        TaskRunner.run(task);
    }
}
