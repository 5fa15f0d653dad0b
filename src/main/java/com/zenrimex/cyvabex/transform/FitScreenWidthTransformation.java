/*
 * Picasso transformation that scales a bitmap to the screen's pixel width, keeps its aspect ratio
 * and recycles the source when a new bitmap is made.
 */
package com.zenrimex.cyvabex.transform;

import android.graphics.Bitmap;

import com.zenrimex.cyvabex.JApplication;
import com.squareup.picasso.Transformation;

public final class FitScreenWidthTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int screenWidth = JApplication.instance.getResources().getDisplayMetrics().widthPixels;
        int screenHeight;

        // Both branches compute height*screenWidth/width: on a 1080-pixel screen, 1000x500 gives
        // 540 and 500x1000 gives 2160.
        if (source.getWidth() > source.getHeight()) {
            screenHeight = (int) (screenWidth / ((double) source.getWidth() / source.getHeight()));
        } else {
            screenHeight = (int) ((double) source.getHeight() / source.getWidth() * screenWidth);
        }

        // A height truncated to 0, as from a very wide strip, returns the source unscaled, since
        // createScaledBitmap rejects a zero height.
        if (screenHeight != 0) {
            Bitmap result = Bitmap.createScaledBitmap(source, screenWidth, screenHeight, false);
            // createScaledBitmap can return the source itself when the sizes match, and that
            // bitmap must not be recycled.
            if (result != source) source.recycle();
            return result;
        }
        return source;
    }

    @Override
    public String key() {
        return "FitScreenWidthTransformation";
    }
}
