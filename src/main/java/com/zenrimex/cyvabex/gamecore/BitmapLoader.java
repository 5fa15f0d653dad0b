/*
 * Loads a bitmap for a path; GameModel keeps one for subclasses.
 */
package com.zenrimex.cyvabex.gamecore;

import android.graphics.Bitmap;

public interface BitmapLoader {

    Bitmap loadBitmap(String path);
}
