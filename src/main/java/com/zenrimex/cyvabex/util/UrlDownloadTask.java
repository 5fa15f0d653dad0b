/*
 * Downloads a URL into a file with a blocking OkHttp call on the shared client from ImageLoader,
 * so run() must execute off the UI thread; MediaSaver starts it on a new thread. Progress, success
 * and failure go to the DownloadCallback, which may be null. The inner handler covers streaming
 * and file errors; the outer one covers building and executing the request.
 */
package com.zenrimex.cyvabex.util;

import android.os.SystemClock;

import com.zenrimex.cyvabex.avatar2.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

final class UrlDownloadTask implements Runnable {

    private final String url;

    private final File file;

    private final MediaSaver.DownloadCallback callback;

    private UrlDownloadTask(String url, File file, MediaSaver.DownloadCallback callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    public static Runnable create(String url, File file, MediaSaver.DownloadCallback callback) {
        return new UrlDownloadTask(url, file, callback);
    }

    @Override
    public final void run() {
        String url = this.url;
        File newFile = this.file;

        final MediaSaver.DownloadCallback callback = this.callback;
        try {
            //使用okhttp实现下载
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // execute blocks until the response headers arrive; a malformed url already throws
            // from the builder above and lands in the outer catch as onFailure.
            Response response = ImageLoader.getInstance().httpClient.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                // The body is read as a stream in 1024-byte chunks, so the whole download is never
                // held in memory.
                byte[] buffer = new byte[1024];
                int len;
                FileOutputStream fos = null;
                InputStream is = null;
                // contentLength() is -1 when the size is unknown, and then no progress is reported. A
                // length of 0 with data makes the long division throw ArithmeticException.
                long total = response.body().contentLength();
                long current = 0;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(newFile);
                    int lastProgress = -1;
                    long lastCallbackTime = 0;
                    long startTime = SystemClock.elapsedRealtime();
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        current += len;

                        //更新进度
                        final int progress = (int) (current * 100 / total);
                        // With a total of 4096, after 1024 bytes progress is 25; a callback fires
                        // only if 300 ms have passed since the last one, and lastProgress is
                        // updated either way, so skipped percentages are never reported.
                        if (total > 0 && lastProgress != progress) {
                            long endTime = SystemClock.elapsedRealtime();
                            if (callback != null && endTime - startTime >= lastCallbackTime + 300) {
                                lastCallbackTime = endTime - startTime;
                                callback.onProgress(progress);
                            }
                            lastProgress = progress;
                        }
                    }
                    // Flushed before onSuccess so every written byte has been handed to the file
                    // first.
                    fos.flush();
                    // 下载完成
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (IOException e) {
                    // An IOException mid-stream reports onFailure, and the file keeps whatever was
                    // written so far.
                    if (callback != null) {
                        callback.onFailure();
                    }
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An error status or a response without a body counts as a failure.
                if (callback != null) {
                    callback.onFailure();
                }
            }
        } catch (Exception e) {
            // Catches everything else, such as a network error from execute or a non-IO runtime
            // exception thrown inside the stream loop.
            if (callback != null) {
                callback.onFailure();
            }
            e.printStackTrace();
        }
    }
}
