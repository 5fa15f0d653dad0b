/*
 * Single shared FileFilter that accepts names ending in .mp4, .jpg or .amr regardless of case.
 * DoodleStorage uses it to choose which moved files to rescan.
 */
package com.zenrimex.cyvabex.doodle;

import java.io.File;
import java.io.FileFilter;

final class MediaFileFilter implements FileFilter {

    private static final MediaFileFilter INSTANCE = new MediaFileFilter();

    private MediaFileFilter() {
    }

    public static FileFilter getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean accept(File pathname) {
        // toLowerCase uses the default locale.
        String name = pathname.getName().toLowerCase();
        return name.endsWith(".mp4") || name.endsWith(".jpg") || name.endsWith(".amr");
    }
}
