/*
 * Picasso transformation that cuts the largest centered circle out of a bitmap, returning a new
 * square ARGB_8888 bitmap and recycling the source.
 */
package com.zenrimex.cyvabex.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public final class CropCircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // Offsets center the square. For 400x300 the size is 300, the width offset is (400-300)/2
        // = 50 and the height offset is 0, so the shader shifts 50 pixels left; odd differences
        // round down.
        int size = Math.min(source.getWidth(), source.getHeight());
        int width = (source.getWidth() - size) / 2;
        int height = (source.getHeight() - size) / 2;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        if (width != 0 || height != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            matrix.setTranslate(-width, -height);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        // Anti-aliasing smooths the circle edge; the corners outside it stay transparent.
        canvas.drawCircle(r, r, r, paint);
        // The source is recycled here, so callers must not use it after transform() returns.
        source.recycle();

        return bitmap;
    }

    @Override
    public String key() {
        // Constant because the output depends on no parameters; Picasso folds it into the cache
        // key.
        return "CropCircleTransformation()";
    }
}
