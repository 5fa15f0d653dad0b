/*
 * Saves an image or video, given as a URL or a local path, into a per-app folder on storage.
 * download chooses a file copy when the string names a non-empty local file and an HTTP download
 * otherwise, each on its own new thread; saveMedia adds a media scan and success or failure
 * toasts.
 */
package com.zenrimex.cyvabex.util;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.FileUtils;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.JApplication;

import java.io.File;

public final class MediaSaver {

    /**
     * Saves to <storage>/<appId>/CyvaBex/<millis>.png or .mp4. Callbacks arrive on a worker
     * thread, so the toasts are posted to the UI thread.
     */
    public static void saveMedia(final Activity activity, String url, boolean image) {
        // An empty url fails at once with a toast, and no folder or file is created.
        if (TextUtils.isEmpty(url)) {
            Toasts.showToast2(activity, R.string.Save_failed);
            return;
        }

        String path = ActionBarUtils.getStoragePath(JApplication.instance) + File.separator;

        File file = new File(
                path + LoginManager.appId + File.separator
                        + "CyvaBex");
        // mkdirs creates the whole chain of folders when any part of it is missing.
        if (!file.exists()) {
            file.mkdirs();
        }

        final File target = new File(file, System.currentTimeMillis()
                + (image ? ".png" : ".mp4"));
        download(url, target, new DownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onSuccess() {
                // Scanning runs on the worker thread; only the toast is moved to the UI thread.
                FileUtils.scanFiles(activity, target);
                activity.runOnUiThread(SaveSuccessTask.create(activity));
            }

            @Override
            public void onFailure() {
                activity.runOnUiThread(SaveFailureTask.create(activity));
            }
        });
    }

    public static void download(String url, File file, DownloadCallback callback) {
        // onStart runs synchronously on the caller's thread before any worker starts, even when
        // the download then fails.
        callback.onStart();

        // The url is first tried as a file path, so a local path copies that file instead of
        // fetching anything.
        File cacheFile = new File(url);
        if (cacheFile.exists() && cacheFile.length() > 0) {
            new Thread(FileCopyTask.create(cacheFile, file, callback)).start();
        } else if (!TextUtils.isEmpty(url)) {
            new Thread(UrlDownloadTask.create(url, file, callback)).start();
        } else {
            // Reached for an empty url; onFailure then runs on the caller's thread.
            callback.onFailure();
        }
    }

    /**
     * Returns the text between the last slash and the last dot, so ".../a/photo.png" gives
     * "photo". Without either character, or with no dot after the last slash, a timestamp is
     * used.
     */
    public static String getFileNameFromUrl(String url) {
        int i1 = url.lastIndexOf("/");
        int i2 = url.lastIndexOf(".");
        String name;
        if (i1 == -1 || i2 == -1 || i2 < i1) {
            name = String.valueOf(System.currentTimeMillis());
        } else {
            name = url.substring(i1 + 1, i2);
        }
        return name;
    }

    public interface DownloadCallback {
        void onStart();
        void onProgress(int progress);
        void onSuccess();
        void onFailure();
    }
}
