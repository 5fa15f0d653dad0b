/*
 * Draws paths, points and bitmaps onto an offscreen ARGB bitmap through a private Canvas, and
 * schedules a redraw after each draw. onDraw then copies that bitmap to the screen through a
 * matrix picked by the current display rotation. The cached bitmap therefore holds everything
 * drawn until clear erases it, and getCachedBitmap exposes it for saving.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.WindowManager;

import com.cyvabex.ui.ActionBarUtils;

public final class DoodleCanvasView extends View {

    private Canvas drawCanvas;
    private Bitmap cachedBitmap;
    /**
     * Turns on anti-aliasing and bitmap filtering. It is set both on the offscreen canvas and on
     * each canvas passed to onDraw.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private WindowManager windowManager;
    /**
     * onDraw indexes this array with Display.getRotation(), whose values run from 0 to 3.
     */
    private Matrix[] rotationMatrices;

    public DoodleCanvasView(Context context, int bmpWidth, int bmpHeight) {
        super(context);

        cachedBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas();
        drawCanvas.setDrawFilter(drawFilter);
        drawCanvas.setBitmap(cachedBitmap);

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        rotationMatrices = ActionBarUtils.getRotationMatrices(windowManager);
    }

    public final void drawBitmap(Bitmap bitmap, float x, float y, float targetWidth, float targetHeight) {
        // If either target size is below 1, the bitmap is drawn at its own size with its top-left
        // at (x, y). For example, a width of 0.5 takes this branch. Otherwise the bitmap is scaled
        // into the rectangle from (x, y) to (x + targetWidth, y + targetHeight).
        if (targetWidth < 1 || targetHeight < 1) {
            drawCanvas.drawBitmap(bitmap, x, y, null);
        } else {
            drawCanvas.drawBitmap(bitmap, null, new RectF(x, y, x + targetWidth, y + targetHeight), null);
        }
        invalidate();
    }

    public final void drawPath(Path path, Paint paint, Matrix m) {
        if (path == null || paint == null) {
            return;
        }
        if (m != null) {
            // save and restore keep the matrix from staying on the shared offscreen canvas, so
            // later draws without a matrix are not transformed.
            drawCanvas.save();
            drawCanvas.setMatrix(m);
            drawCanvas.drawPath(path, paint);
            drawCanvas.restore();
        } else {
            drawCanvas.drawPath(path, paint);
        }
        // postInvalidate may be called from any thread, unlike the invalidate used by drawBitmap
        // and clear, which must run on the UI thread.
        postInvalidate();
    }

    public final void drawPoint(float x, float y, Paint paint, Matrix m) {
        // Writing !(x >= 0) rather than x < 0 also rejects NaN coordinates along with negative
        // ones.
        if (paint == null || !(x >= 0) || !(y >= 0)) {
            return;
        }
        if (m != null) {
            drawCanvas.save();
            drawCanvas.setMatrix(m);
            drawCanvas.drawPoint(x, y, paint);
            drawCanvas.restore();
        } else {
            drawCanvas.drawPoint(x, y, paint);
        }
        postInvalidate();
    }

    public final void clear() {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The CLEAR transfer mode sets every pixel of the cached bitmap to transparent, so all
        // earlier drawing is lost.
        drawCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        if (cachedBitmap != null) {
            // The rotation is read on every frame, so the cached bitmap follows orientation
            // changes without being redrawn.
            int rotation = windowManager.getDefaultDisplay().getRotation();
            // 按屏幕方向旋转绘制缓存位图
            canvas.drawBitmap(cachedBitmap, rotationMatrices[rotation], null);
        }
    }

    public final Bitmap getCachedBitmap() {
        return cachedBitmap;
    }
}
