package com.zenrimex.cyvabex.compression.video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the file that a video message sends. No served package compresses video, so the file is
 * a plain copy of the recording.
 */
public final class MediaController {
    private static final MediaController instance = new MediaController();

    public static MediaController getInstance() {
        return instance;
    }

    /**
     * Returns false, and leaves no partial file, when the copy fails.
     */
    public boolean compressVideo(String sourcePath, File destination) {
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            destination.delete();
            return false;
        }
    }
}
