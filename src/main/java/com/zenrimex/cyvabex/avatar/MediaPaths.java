/*
 * Builds file paths for cached images, public DCIM media, cache files, avatars and shared files,
 * and measures audio length. Most new names are the current time in milliseconds plus an
 * extension. The cache paths come from the directories that ActionBarUtils reports. The avatar and
 * share paths sit in a Cache folder under the app's external files directory, and are null when
 * that storage is unusable. Apart from the directories created for avatars and shares, the methods
 * only build paths and never create files.
 */
package com.zenrimex.cyvabex.avatar;

import android.media.MediaPlayer;
import android.os.Environment;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.uid.UidCodes;
import com.zenrimex.cyvabex.util.MediaSaver;
import com.cyvabex.ui.ActionBarUtils;

import java.io.File;

public final class MediaPaths {

    public static String newCacheImagePath() {
        String cachedImagePath = ActionBarUtils.getImageCacheDir(JApplication.instance);
        return cachedImagePath + File.separator + System.currentTimeMillis() + ".png";
    }

    /**
     * The three DCIM builders differ only in extension: .jpg, .mp4 or .amr in the public DCIM
     * folder.
     */
    public static String newDcimImagePath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +
                File.separator + System.currentTimeMillis() + ".jpg";
    }

    public static String newDcimVideoPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +
                File.separator + System.currentTimeMillis() + ".mp4";
    }

    public static String newDcimAudioPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +
                File.separator + System.currentTimeMillis() + ".amr";
    }

    /**
     * Returns the length in whole seconds, rounded to nearest, with at least 1 for a file that
     * loads. A missing file or a failed load returns 0.
     */
    public static int getAudioDuration(String path) {
        int duration = 0;
        File audioFile = new File(path);
        if (audioFile.exists()) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                // Adding 500 before the division rounds to nearest: 1499 ms gives 1, 2500 ms gives
                // 3, and 400 ms gives 0.
                duration = (mediaPlayer.getDuration() + 500) / 1000;
                // A file that loads but rounds to 0 seconds is reported as 1, so 0 only ever means
                // the file was missing or unreadable.
                if (duration == 0) {
                    duration++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Release runs in finally, so the player is freed whether prepare succeeded or
                // threw.
                mediaPlayer.release();
            }

        }
        return duration;
    }

    /**
     * The path that fileName has in the file cache directory; nothing is created.
     */
    public static String getCachePath(String fileName) {
        return ActionBarUtils.getFileCacheDir(JApplication.instance) + File.separator + fileName;
    }

    /**
     * The suffix is appended as given, so it must include its dot. For example, ".jpg" yields
     * "<millis>.jpg" in the file cache directory.
     */
    public static String newCacheFilePath(String suffix) {
        String cacheDir = ActionBarUtils.getFileCacheDir(JApplication.instance);
        return cacheDir + File.separator + System.currentTimeMillis() + suffix;
    }

    /**
     * The base name comes from MediaSaver.getFileNameFromUrl(url). If name.mp4 and name-0.mp4
     * already exist, the loop returns name-1.mp4. Only existence is checked; nothing is created.
     */
    public static String newUniqueVideoPath(String url) {
        String cacheDir = ActionBarUtils.getFileCacheDir(JApplication.instance);
        String fileName = cacheDir + File.separator + MediaSaver.getFileNameFromUrl(url) + ".mp4";
        int i = 0;
        File file = new File(fileName);
        // Append a counter until the name is not taken.
        while (file.exists()) {
            fileName = cacheDir + File.separator + MediaSaver.getFileNameFromUrl(url) + "-" + i + ".mp4";
            i++;
            file = new File(fileName);
        }
        return fileName;
    }

    /**
     * Returns null unless external storage is mounted and is emulated or non-removable, and the
     * app's external files directory is available. The file name is the share code plus ".png", so
     * the same code yields the same path on every call.
     */
    public static String newAvatarCachePath() {
        String cachedImagePath = null;
        String state = Environment.getExternalStorageState();
        boolean emulated = Environment.isExternalStorageEmulated();
        if (Environment.MEDIA_MOUNTED.equals(state) &&
                (emulated || (!Environment.isExternalStorageRemovable()))) {
            File externalDir = JApplication.instance.getExternalFilesDir(null);
            if (externalDir != null) {
                String CachePath = externalDir.getAbsolutePath() + File.separator + "Cache";
                File cacheDir = new File(CachePath);
                // The Cache folder is created here, but the avatar file itself is not.
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                cachedImagePath = CachePath + File.separator + UidCodes.getShareCode() + ".png";
            }
        }

        return cachedImagePath;
    }

    /**
     * Returns the Cache/Share directory path itself, creating it if absent. It is null under the
     * same storage conditions as newAvatarCachePath.
     */
    public static String getShareCachePath() {
        String sharePath = null;
        String state = Environment.getExternalStorageState();
        boolean emulated = Environment.isExternalStorageEmulated();
        if (Environment.MEDIA_MOUNTED.equals(state) &&
                (emulated || (!Environment.isExternalStorageRemovable()))) {
            File externalDir = JApplication.instance.getExternalFilesDir(null);
            if (externalDir != null) {
                String CachePath = externalDir.getAbsolutePath() + File.separator + "Cache";
                sharePath = CachePath + File.separator + "Share";
                File cacheDir = new File(sharePath);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            }
        }
        return sharePath;
    }
}
