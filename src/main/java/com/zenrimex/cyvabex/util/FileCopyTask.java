/*
 * Copies a local file to a target file, reporting progress, success or failure through a
 * DownloadCallback that may be null. The copy runs on whatever thread calls run(); MediaSaver
 * starts it on a new thread when the source file exists and is not empty.
 */
package com.zenrimex.cyvabex.util;

import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class FileCopyTask implements Runnable {

    private final File sourceFile;
    private final File targetFile;
    private final MediaSaver.DownloadCallback callback;

    private FileCopyTask(File sourceFile, File targetFile, MediaSaver.DownloadCallback callback) {
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
        this.callback = callback;
    }

    public static Runnable create(File sourceFile, File targetFile, MediaSaver.DownloadCallback callback) {
        return new FileCopyTask(sourceFile, targetFile, callback);
    }

    @Override
    public final void run() {
        File cacheFile = sourceFile;
        File newFile = targetFile;
        // The length is read once before copying and is the divisor for every progress value;
        // MediaSaver picks this task only for sources longer than zero.
        long cacheLength = cacheFile.length();

        final MediaSaver.DownloadCallback callback = this.callback;

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        int lastProgress = -1;
        long lastCallbackTime = 0;
        long totalLength = 0;
        try {
            inputStream = new FileInputStream(cacheFile);
            outputStream = new FileOutputStream(newFile);
            byte[] byteArr = new byte[1024];
            long startTime = SystemClock.elapsedRealtime();
            int length;
            while ((length = inputStream.read(byteArr)) != -1) {
                outputStream.write(byteArr, 0, length);
                totalLength += length;

                //update progress
                final int progress = (int) (totalLength * 100 / cacheLength);
                // Progress is an integer percent; after 1024 of 2048 bytes it is 50. A callback
                // fires only if 300 ms have passed since the last one, but lastProgress is updated
                // either way, so skipped percentages are never reported later.
                if (lastProgress != progress) {
                    long endTime = SystemClock.elapsedRealtime();
                    if (callback != null && endTime - startTime >= lastCallbackTime + 300) {
                        lastCallbackTime = endTime - startTime;
                        callback.onProgress(progress);
                    }
                    lastProgress = progress;
                }
            }
            outputStream.flush();
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            // Any exception, such as a missing source or an unwritable target, reports onFailure;
            // the streams are still closed in finally.
            if (callback != null) {
                callback.onFailure();
            }
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
