/*
 * Picasso asks canHandleRequest first; when it claims a request, Picasso calls load, which wraps
 * the frame from VideoThumbnails in a disk-loaded result.
 */
package com.zenrimex.cyvabex.common;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.Locale;

/**
 * Lets the image loader show local video files: their thumbnail is a frame of the video.
 */
public final class ImageRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        // Only file-scheme URIs with a path are claimed; content and network URIs fall through to
        // Picasso's other handlers.
        if (uri == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        // Lower-casing lets an upper-case extension match: a.MP4 gives MP4, then mp4, then
        // video/mp4.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimeType = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Bitmap bitmap = VideoThumbnails.createThumbnail(request.uri.getPath());
        // A null frame becomes an IOException, which Picasso treats as a failed load.
        if (bitmap == null) {
            throw new IOException("No frame in " + request.uri);
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
