/*
 * Turns a uri into a filesystem path. File uris give their own path, content uris are queried for
 * the media DATA column, and a null uri or any other scheme gives null.
 */
package com.zenrimex.cyvabex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class UriUtils {

    private UriUtils() {
    }

    /**
     * The file path behind a file or content uri; null when the provider gives no path.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every return; any exception from the query is
        // logged and the method falls through to null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no DATA column, so that case
                // yields null instead of throwing.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
