package com.zenrimex.cyvabex.data2;

/**
 * Hands a Realm task to TaskRunner's background thread.
 */
public final class RealmTaskRunner {

    private RealmTaskRunner() {
    }

    public static void run(Runnable task) {
        TaskRunner.run(task);
    }
}
