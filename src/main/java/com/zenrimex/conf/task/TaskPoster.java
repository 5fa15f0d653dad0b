package com.zenrimex.conf.task;

/**
 * Represents an object that can post Runnables for later invocation.
 */
public interface TaskPoster {
    /**
     * Posts the specified task.
     *
     * @param task The task.
     */
    void post(Runnable task);
}
