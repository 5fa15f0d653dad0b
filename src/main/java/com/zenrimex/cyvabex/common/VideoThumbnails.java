package com.zenrimex.cyvabex.common;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Thumbnails of local video files.
 */
public final class VideoThumbnails {

    private VideoThumbnails() {
    }

    /**
     * A frame near the start of the video, or null when the file cannot be read as a video.
     */
    public static Bitmap createThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }
}
