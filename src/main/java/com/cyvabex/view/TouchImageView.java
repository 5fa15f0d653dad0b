/*
 * Shows an image scaled to fit and centred, and lets the user zoom between 1x and 4x of that fit
 * and pan while zoomed. Two gesture detectors edit a shared zoomMatrix that holds the user's zoom
 * and pan. applyMatrix rebuilds drawMatrix as fit-to-view followed by zoomMatrix. It then corrects
 * the pan so the image stays centred or covers the view, and installs the result as the image
 * matrix. The scalar zoom tracks the scale inside zoomMatrix and is what the gestures check.
 */
package com.cyvabex.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image view that fits its image and lets the user zoom it (pinch, up to 4x), pan it while
 * zoomed and double-tap back to the fitted size. A single tap is a click.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Kept in step with the scale in zoomMatrix; 1 is the fitted size.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so zoom stays within 1 to MAX_ZOOM. At zoom 3, a pinch factor
                // of 1.5 is cut to 4/3, reaching 4. At zoom 2, a factor of 0.3 is raised to 0.5,
                // reaching 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom > 1f) {
                    // Scroll distances run opposite to the finger, hence the negation. At fitted
                    // size the pan is ignored, but the event still counts as handled.
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /**
     * Back to the fitted, centred image.
     */
    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // setImageDrawable can run from the superclass constructor, before this class's field
        // initialisers, while zoomMatrix is still null.
        if (zoomMatrix != null) {
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Claiming every event keeps the rest of the gesture coming to this view and its
        // detectors.
        return true;
    }

    /**
     * Fits the image into the view, applies the zoom and keeps the zoomed image covering the
     * view where it can.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        drawMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        drawMatrix.postConcat(zoomMatrix);
        RectF bounds = new RectF(src);
        drawMatrix.mapRect(bounds);
        // An axis the image does not fill is centred; otherwise an edge that came inside the view
        // is pulled back. Example: width 1000 with bounds from 50 to 1550 gives min(0,-50) +
        // max(0,-550) = -50, which moves the left edge to 0.
        float dx = bounds.width() <= getWidth() ? (getWidth() - bounds.width()) / 2 - bounds.left
                : Math.min(0, -bounds.left) + Math.max(0, getWidth() - bounds.right);
        float dy = bounds.height() <= getHeight() ? (getHeight() - bounds.height()) / 2 - bounds.top
                : Math.min(0, -bounds.top) + Math.max(0, getHeight() - bounds.bottom);
        // The correction also goes into zoomMatrix, so the stored pan stays in bounds for the next
        // gesture and the next applyMatrix.
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }
}
