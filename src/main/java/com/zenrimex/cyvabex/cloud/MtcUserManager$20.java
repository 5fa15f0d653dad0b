/*
 * Prepares and starts a photo send for a CallLog. The UI thread first reports preview info from
 * the source file, and the photo and a thumbnail are then compressed in the background. Back on
 * the UI thread, the compressed file is registered with CacheManager and files.localFile is
 * uploaded, with MtcUserManager$20$1 taking over. A null compression result ends with onFailed and
 * onFinish; state 105 ends with onFinish alone, without an upload.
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
import com.cyvabex.ui.DebugLog;

import io.realm.Realm;

import java.io.File;

final class MtcUserManager$20 extends AsyncTask<Object, MediaFiles, MediaFiles> {
    final MediaSendCallback callback;
    final File source;
    final String path;
    final CallLog message;
    final Realm realm;

    MtcUserManager$20(MediaSendCallback mediaSendCallback, File file, String path, CallLog callLog, Realm realm) {
        this.callback = mediaSendCallback;
        this.source = file;
        this.path = path;
        this.message = callLog;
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
            // The preview info has no compressed file and no URL; the source file sits in the
            // thumbnail position beside an expiry timestamp.
            this.callback.onPrepared(MtcUserManager.buildImageInfo(null, this.source, null, MtcUserManager.expiryTimestamp()));
        }
    }

    @Override
    protected final void onPostExecute(MediaFiles files) {
        super.onPostExecute(files);
        // compressPhoto returns null on any exception. The message is then logged as
        // failFileCompress, and any callback gets onFailed(null) then onFinish.
        if (files == null) {
            MessageLogger.logMessageFail(this.message, "failFileCompress");
            if (this.callback != null) {
                this.callback.onFailed(null);
                this.callback.onFinish();
                return;
            }
            return;
        }
        CallLog.startProgressThread(this.message.getLogId(), 90);
        CacheManager.register(files.compressedFile.getAbsolutePath(), MtcUserManager.expiryTimestamp());
        // The state is checked after compression, so a message in state 105 at this point is not
        // uploaded, though its compressed file stays registered with the cache.
        if (this.message.getState() == 105) {
            if (this.callback != null) {
                this.callback.onFinish();
            }
        } else {
            FileUploader.uploadFile(files.localFile.getAbsolutePath(), MtcUserManager.EXPIRY_SECONDS, new MtcUserManager$20$1(this, files));
        }
    }

    // Scales the picture to the screen size and makes a 140px thumbnail of the result.
    private MediaFiles compressPhoto() {
        try {
            // PNG is kept only when the path ends in "png" in any letter case, for example
            // "IMG.PNG"; anything else becomes .jpg.
            String suffix = this.path.toLowerCase().endsWith("png") ? ".png" : ".jpg";
            File compressed = new File(MediaPaths.newCacheFilePath(suffix));
            int[] size = BitmapUtils.getImageSize(this.path);
            int rotation = BitmapUtils.readExifRotation(this.path);
            // Rotations other than 0 and 180 swap the dimensions. Example: size {4000, 3000} at
            // rotation 0 gives width 4000, and 3000 >= 4000 fails, so maxSize is screenHeight. At
            // rotation 90, width is 3000 and 4000 >= 3000 holds, so maxSize is screenWidth.
            int width = rotation != 0 && rotation != 180 ? size[1] : size[0];
            int maxSize = (rotation != 0 && rotation != 180 ? size[0] : size[1]) >= width ? JApplication.instance.screenWidth : JApplication.instance.screenHeight;
            BitmapUtils.scaleAndCompressFile(this.source, rotation, size[0], size[1], compressed, maxSize, Integer.MAX_VALUE, 256000L);
            // The thumbnail is PNG only when the compressed file is under 5120 bytes and its path
            // ends in png.
            String thumbnailSuffix = compressed.length() < 5120L && compressed.getAbsolutePath().toLowerCase().endsWith("png") ? ".png" : ".jpg";
            File thumbnail = new File(MediaPaths.newCacheFilePath(thumbnailSuffix));
            int[] compressedSize = BitmapUtils.getImageSize(compressed.getAbsolutePath());
            BitmapUtils.scaleAndCompressFile(compressed, BitmapUtils.readExifRotation(compressed.getAbsolutePath()), compressedSize[0], compressedSize[1], thumbnail, 140, 140,
                    5120L);
            return new MediaFiles(this.source, compressed, thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.info("MtcUserManager", "sendImage failed: " + e.getMessage());
            return null;
        }
    }
}
