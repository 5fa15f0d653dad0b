/*
 * Prepares and starts a photo resend for an existing CallLog. onPreExecute reports the message's
 * stored media path, and doInBackground compresses the photo and a thumbnail. onPostExecute then
 * registers the compressed file with CacheManager and uploads files.localFile, with
 * MtcUserManager$21$1 handling the result. Unlike MtcUserManager$20, it does not check the message
 * state before uploading.
 */
package com.zenrimex.cyvabex.cloud;

import android.os.AsyncTask;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.avatar.MediaPaths;
import com.zenrimex.cyvabex.cache.CacheManager;
import com.zenrimex.cyvabex.cloud.MtcUserManager.MediaFiles;
import com.zenrimex.cyvabex.cloud.MtcUserManager.MediaSendCallback;
import com.zenrimex.cyvabex.message.CallLog;
import com.cyvabex.ui.BitmapUtils;

import io.realm.Realm;

import java.io.File;

final class MtcUserManager$21 extends AsyncTask<Object, MediaFiles, MediaFiles> {
    final MediaSendCallback callback;
    final CallLog message;
    final File source;
    final String path;
    final Realm realm;

    MtcUserManager$21(MediaSendCallback mediaSendCallback, CallLog callLog, File file, String path, Realm realm) {
        this.callback = mediaSendCallback;
        this.message = callLog;
        this.source = file;
        this.path = path;
        this.realm = realm;
    }

    @Override
    protected final MediaFiles doInBackground(Object... params) {
        return compressPhoto();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (this.callback != null) {
            this.callback.onPrepared(this.message.getMediaPath());
        }
    }

    @Override
    protected final void onPostExecute(MediaFiles files) {
        super.onPostExecute(files);
        // A null result means compressPhoto caught an exception. It is logged as failFileCompress,
        // and the callback gets onFailed(null) then onFinish.
        if (files == null) {
            MessageLogger.logMessageFail(this.message, "failFileCompress");
            if (this.callback != null) {
                this.callback.onFailed(null);
                this.callback.onFinish();
                return;
            }
            return;
        }
        // Progress is set to 90 before the upload; MtcUserManager$21$1 raises it to 99 and the
        // result callback to 100.
        CallLog.startProgressThread(this.message.getLogId(), 90);
        CacheManager.register(files.compressedFile.getAbsolutePath(), MtcUserManager.expiryTimestamp());
        FileUploader.uploadFile(files.localFile.getAbsolutePath(), MtcUserManager.EXPIRY_SECONDS, new MtcUserManager$21$1(this, files));
    }

    // Scales the picture to the screen size and makes a 140px thumbnail of the result.
    private MediaFiles compressPhoto() {
        MediaFiles files;
        try {
            String suffix;
            // PNG is kept only for a source under 61440 bytes whose path ends in png; a
            // 100000-byte PNG, for example, becomes .jpg.
            if (this.source.length() < 61440L && this.path.toLowerCase().endsWith("png")) {
                suffix = ".png";
            } else {
                suffix = ".jpg";
            }
            File compressed = new File(MediaPaths.newCacheFilePath(suffix));
            int[] size = BitmapUtils.getImageSize(this.path);
            int rotation = BitmapUtils.readExifRotation(this.path);
            // Rotations other than 0 and 180 swap the dimensions. Example: size {4000, 3000} at
            // rotation 270 gives width 3000, and 4000 >= 3000 holds, so maxSize is screenWidth. At
            // rotation 180, width stays 4000 and 3000 >= 4000 fails, so maxSize is screenHeight.
            int width = rotation != 0 && rotation != 180 ? size[1] : size[0];
            int maxSize = (rotation != 0 && rotation != 180 ? size[0] : size[1]) >= width ? JApplication.instance.screenWidth : JApplication.instance.screenHeight;
            BitmapUtils.scaleAndCompressFile(this.source, rotation, size[0], size[1], compressed, maxSize, Integer.MAX_VALUE, 256000L);
            // The thumbnail reuses the main suffix instead of checking the compressed file's size
            // and name.
            File thumbnail = new File(MediaPaths.newCacheFilePath(suffix));
            int[] compressedSize = BitmapUtils.getImageSize(compressed.getAbsolutePath());
            BitmapUtils.scaleAndCompressFile(compressed, BitmapUtils.readExifRotation(compressed.getAbsolutePath()), compressedSize[0], compressedSize[1], thumbnail, 140, 140,
                    5120L);
            files = new MediaFiles(this.source, compressed, thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
            files = null;
        }
        return files;
    }
}
