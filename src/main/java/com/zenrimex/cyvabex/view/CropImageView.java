/*
 * Lets the user pan and pinch an image under a fixed square frame, then cuts out the framed part.
 * Two matrices split the work: zoomMatrix keeps the user's gestures, and applyMatrix rebuilds
 * drawMatrix each time as a centre-crop fit to focusRect followed by zoomMatrix. It then shifts
 * both matrices so that an image edge that has moved inside the frame is pushed back out.
 * onSizeChanged lays out the frame and its mask, the two gesture detectors feed zoomMatrix, and
 * cropBitmap maps the frame back into bitmap pixels using getImageMatrixRect. saveBitmap writes a
 * bitmap on a worker thread and reports back on the main thread.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows an image under a square crop frame. The user moves and zooms the image (pinch, up to
 * 4x the size that fills the frame); the image always covers the frame. focusRect is the frame
 * and getImageMatrixRect() the image's bounds, both in view coordinates, so cropBitmap can cut
 * the framed part out of the bitmap.
 */
public class CropImageView extends AppCompatImageView {

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaved(File file);
    }

    /**
     * Upper bound for zoom, the product of all applied pinch factors; zoom 1 means the image just
     * fills the frame.
     */
    private static final float MAX_ZOOM = 4f;

    public final RectF focusRect = new RectF();
    public boolean isSaving;
    public int rotateCount;
    /**
     * User gesture transform in view coordinates, applied after the fit; it is reset for each new
     * drawable.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Final image matrix, rebuilt from scratch by applyMatrix and read by getImageMatrixRect.
     */
    private final Matrix drawMatrix = new Matrix();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Used by saveBitmap to bring the result back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnBitmapSaveCompleteListener saveListener;
    /**
     * Product of all applied pinch factors, kept within 1..MAX_ZOOM by onScale.
     */
    private float zoom = 1f;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so zoom stays within 1..MAX_ZOOM: at zoom 3 a factor of 2
                // becomes min(2, 4/3) = 1.33, landing on exactly 4; at zoom 1 a factor of 0.5
                // becomes max(1, 0.5) = 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                // Scaling about the focus point keeps the spot between the fingers in place.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector's distances are the previous position minus the current one, so
                // negating them moves the image along with the finger.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        saveListener = listener;
    }

    /**
     * The shown image's bounds in view coordinates.
     */
    public RectF getImageMatrixRect() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Maps the drawable's intrinsic bounds through the last drawMatrix; with no drawable
            // the rect stays 0,0,0,0.
            drawMatrix.mapRect(rect);
        }
        return rect;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can call setImageDrawable before this class's fields are
        // initialised, when zoomMatrix is still null; after that, a new image starts unzoomed and
        // centred.
        if (zoomMatrix != null) {
            zoom = 1f;
            zoomMatrix.reset();
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is a centred square 80% of the shorter side; in a 1080x1920 view the side is
        // 864, giving 108..972 across and 528..1392 down.
        float side = Math.min(w, h) * 0.8f;
        focusRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        maskPath.reset();
        // With EVEN_ODD the inner rect becomes a hole, so maskPaint darkens only the area outside
        // the frame.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, w, h, Path.Direction.CW);
        maskPath.addRect(focusRect, Path.Direction.CW);
        // The fit scale depends on the frame size, so the matrix is rebuilt for the new frame.
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; returning true keeps the later events of the gesture
        // coming to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The image fills the frame (centre crop) times the zoom, moved back where it would uncover
     * part of the frame.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        // Waits until there is a drawable with a real size and a laid-out frame; without this the
        // fit scale below would divide by zero.
        if (d == null || focusRect.isEmpty() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // max makes the shorter side fill the frame: a 2000x1000 image in an 864 frame gives
        // max(0.432, 0.864) = 0.864, so it is drawn 1728x864.
        float scale = Math.max(focusRect.width() / dw, focusRect.height() / dh);
        drawMatrix.setScale(scale, scale);
        // Centres the scaled image on the frame before the user's transform is applied.
        drawMatrix.postTranslate(focusRect.centerX() - dw * scale / 2, focusRect.centerY() - dh * scale / 2);
        drawMatrix.postConcat(zoomMatrix);
        RectF bounds = new RectF(0, 0, dw, dh);
        drawMatrix.mapRect(bounds);
        // If the left edge has moved right of the frame's left, it is pulled back; otherwise a
        // right edge left of the frame's right is pushed out; otherwise there is no shift. E.g.
        // bounds.left 150 with focusRect.left 108 gives dx -42.
        float dx = bounds.left > focusRect.left ? focusRect.left - bounds.left
                : Math.max(0, focusRect.right - bounds.right);
        float dy = bounds.top > focusRect.top ? focusRect.top - bounds.top
                : Math.max(0, focusRect.bottom - bounds.bottom);
        // The correction is also written into zoomMatrix, so the next rebuild starts from the
        // clamped position instead of the position before the clamp.
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!focusRect.isEmpty()) {
            // The dark mask is drawn over the image first, then the white border on top of it.
            canvas.drawPath(maskPath, maskPaint);
            canvas.drawRect(focusRect, borderPaint);
        }
    }

    /**
     * Writes the bitmap to the file off the main thread, then reports the file on the main
     * thread. A null bitmap or a failed write reports nothing.
     */
    public void saveBitmap(final Bitmap bitmap, final Bitmap.CompressFormat format, final File file) {
        // A null bitmap clears isSaving at once; on the other path it is cleared on the main
        // thread after the write.
        if (bitmap == null) {
            isSaving = false;
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                // Quality 90 applies only to lossy formats; both a false result from compress and
                // an IOException leave saved false.
                try (OutputStream out = new FileOutputStream(file)) {
                    saved = bitmap.compress(format, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean ok = saved;
                // Posted to the main thread, so isSaving and the listener are only touched there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isSaving = false;
                        if (ok && saveListener != null) {
                            saveListener.onBitmapSaved(file);
                        }
                    }
                });
            }
        }, "crop-save").start();
    }

    /**
     * Cuts the part of the bitmap under focusRect (imageRect being where the bitmap is shown)
     * and scales it to width x height.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, RectF focusRect, RectF imageRect, int width, int height) {
        if (bitmap == null || imageRect.width() <= 0 || imageRect.height() <= 0) {
            return null;
        }
        // Bitmap pixels per view pixel; e.g. a 2000 px wide bitmap shown 1728 wide at left -324
        // gives sx ≈ 1.157, and a frame from 108 with width 864 maps to left 500 and width 1000.
        float sx = bitmap.getWidth() / imageRect.width();
        float sy = bitmap.getHeight() / imageRect.height();
        int left = Math.max(0, Math.round((focusRect.left - imageRect.left) * sx));
        int top = Math.max(0, Math.round((focusRect.top - imageRect.top) * sy));
        // min trims the crop at the bitmap's right and bottom edges, so createBitmap gets a
        // rectangle inside the bitmap.
        int w = Math.min(bitmap.getWidth() - left, Math.round(focusRect.width() * sx));
        int h = Math.min(bitmap.getHeight() - top, Math.round(focusRect.height() * sy));
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, w, h);
        // A non-positive target size, or one equal to the crop, returns the crop unscaled.
        if (width <= 0 || height <= 0 || (width == w && height == h)) {
            return cropped;
        }
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /**
     * A new file in dir named prefix + current time in ms + suffix; dir is created if missing.
     */
    public static File createFile(File dir, String prefix, String suffix) {
        // Only the directory is created; the returned File is not created on disk.
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }
}
