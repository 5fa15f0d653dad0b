package com.zenrimex.cyvabex.data2;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the app's database tasks one after another on a single background thread, so their writes
 * keep the order in which they were handed in. As an AsyncTask, a subclass does its work in
 * doInBackground and gets the result on the main thread in onPostExecute.
 */
public class TaskRunner extends AsyncTask<Object, Object, Object> {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TaskRunner");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    public static void run(Runnable task) {
        worker.execute(task);
    }

    public static void post(Runnable task) {
        worker.execute(task);
    }

    public static void execute(Runnable task) {
        worker.execute(task);
    }

    public static Future<?> submit(Runnable task) {
        return worker.submit(task);
    }
}
