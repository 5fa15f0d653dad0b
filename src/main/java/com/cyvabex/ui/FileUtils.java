/*
 * Helpers that replace a path's extension and ask the media scanner to index files.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class FileUtils {

    /**
     * 将路径中的文件扩展名改为指定的扩展名，扩展名中不包含“.”，如“xls”
     */
    public static String changeExtension(String path, String newExt) {
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex >= 0) {
            int slashIndex = path.lastIndexOf(File.separator);
            // A dot counts only if it comes after the last separator: "/a.b/c" becomes
            // "/a.b/c.xls", while "/x/r.txt" becomes "/x/r.xls".
            if (slashIndex < dotIndex) {
                path = path.substring(0, dotIndex);
            }
        }
        return path + "." + newExt;
    }

    public static void scanFiles(Context context, File... files) {
        if (files != null) {
            String[] filepaths = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                filepaths[i] = files[i].getAbsolutePath();
            }
            // A null array does nothing. With null MIME types the scanner infers each type, and
            // with no callback nothing is reported.
            MediaScannerConnection.scanFile(context, filepaths, null, null);
        }
    }

}
