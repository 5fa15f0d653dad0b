/*
 * Draws the scan overlay. Everything outside the camera framing rect is dimmed, then either the
 * result bitmap is painted inside it or a white border with corner brackets. While decoder points
 * collected through ViewfinderPointListener exist, each draw schedules a repaint of just the
 * frame. Setting resultBitmap switches the dimming colour and replaces the brackets.
 */
package com.zenrimex.cyvabex.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.zenrimex.cyvabex.zxing.camera.CameraManager;
import com.cyvabex.R;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

    private final Paint paint = new Paint();

    private final int maskColor;

    /**
     * Bracket arm length and stroke thickness in pixels; the first is rounded, the second
     * truncated from the dimension.
     */
    private final int frameWidth;
    private final int frameThickness;

    private final int resultColor;
    private final int frameColor;

    /**
     * Package-visible so ViewfinderPointListener can add to it; equal points collapse into one
     * entry.
     */
    Collection<ResultPoint> resultPoints;

    /**
     * When set, it is drawn unscaled with its top-left at the frame's top-left.
     */
    public Bitmap resultBitmap;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();

        maskColor = resources.getColor(R.color.zxing_viewfinder_mask);
        resultColor = resources.getColor(R.color.zxing_result_view);
        frameColor = resources.getColor(R.color.zxing_viewfinder_frame);
        frameWidth = resources.getDimensionPixelSize(R.dimen.scan_qr_frame_width);
        frameThickness = resources.getDimensionPixelOffset(R.dimen.scan_qr_frame_thickness);
        resultPoints = new HashSet<ResultPoint>(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();

        // Without a framing rect nothing at all is drawn, not even the mask.
        if (frame == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands around the frame, e.g. frame (100,200,400,500) on a 480x800 canvas gives top
        // y 0..200, left x 0..100, right x 401..480 (both y 200..501) and bottom y 501..800.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left + 0, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
                paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(255);
            // Alpha is forced to 255 so the bitmap is opaque whatever alpha the mask colour left
            // in the paint.
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {

            // Draw a one pixel solid border inside the framing rect
            paint.setColor(Color.WHITE);
            // Each border line lies inside the rect's edges, one pixel thick.
            canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 1, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + 1, frame.bottom, paint);
            canvas.drawRect(frame.right - 1, frame.top, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - 1, frame.right, frame.bottom, paint);

            // Draw the framing rect corner UI elements
            paint.setColor(frameColor);

            // Each corner is two rects, a horizontal and a vertical arm. With width 40 and
            // thickness 6, the top-left arms cover x left..left+40 by y top..top+6 and x
            // left..left+6 by y top..top+40.
            canvas.drawRect(frame.left, frame.top, frame.left + frameWidth,
                    frame.top + frameThickness, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + frameThickness,
                    frame.top + frameWidth, paint);
            canvas.drawRect(frame.right - frameWidth, frame.top, frame.right,
                    frame.top + frameThickness, paint);
            canvas.drawRect(frame.right - frameThickness, frame.top, frame.right,
                    frame.top + frameWidth, paint);

            canvas.drawRect(frame.left, frame.bottom - frameWidth, frame.left + frameThickness,
                    frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - frameThickness, frame.left + frameWidth,
                    frame.bottom, paint);
            canvas.drawRect(frame.right - frameThickness, frame.bottom - frameWidth,
                    frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - frameWidth, frame.bottom - frameThickness,
                    frame.right, frame.bottom, paint);

            // Each draw reposts itself, so repainting continues only while points remain and no
            // result bitmap is set.
            if (!resultPoints.isEmpty()) {
                // Request another update after 100 ms, repainting only
                // the framing rect, not the entire viewfinder mask.
                postInvalidateDelayed(100, frame.left, frame.top, frame.right, frame.bottom);
            }
        }
    }
}
