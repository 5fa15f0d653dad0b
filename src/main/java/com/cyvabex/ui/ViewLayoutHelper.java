/*
 * Computes the position and size of a floating view laid out in a RelativeLayout, applies them,
 * and lets the user drag the view. createScaledRect builds an ST_MTC_RECT in pixels, and
 * setViewRect turns that rect into the view's size and margins. DragTouchListener then moves the
 * view by rewriting those same margins as the finger moves. It therefore expects the
 * RelativeLayout.LayoutParams that setViewRect installs.
 */
package com.cyvabex.ui;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvabex.cloud.lemon.ST_MTC_RECT;

public final class ViewLayoutHelper {

    public static ST_MTC_RECT createScaledRect(int width, int height, int displayWidth, int displayHeight, float density, boolean isLandscape) {
        int scaledWidth;
        int scaledHeight;
        // Any non-positive source size gives a zero-size rect, which still gets the fixed offset
        // below.
        if (width <= 0 || height <= 0) {
            scaledWidth = 0;
            scaledHeight = 0;
        } else {
            // size the rect to about 1/24 of the display area, keeping the given aspect ratio
            int calScaledHeight = (int) Math.sqrt(displayWidth * displayHeight / 24 * height / width);
            if (Build.MODEL.equals("GT-I9000")) {
                // round to the nearest multiple of 16 on this device
                int mod = calScaledHeight % 16;
                // A remainder of exactly 8 rounds down; 254 has remainder 14, so it rounds up to
                // 256.
                if (mod <= 8) {
                    calScaledHeight -= mod;
                } else {
                    calScaledHeight += (16-mod);
                }
            }
            // Width follows from the height, e.g. 254*640/480 = 338, giving a rect 338 wide by 254
            // high.
            int calScaledWidth = calScaledHeight * width / height;
            // In landscape the two sides swap, so the example becomes 254 wide by 338 high.
            if (!isLandscape) {
                scaledWidth = calScaledWidth;
                scaledHeight = calScaledHeight;
            } else {
                scaledWidth = calScaledHeight;
                scaledHeight = calScaledWidth;
            }
        }
        ST_MTC_RECT videoRect = new ST_MTC_RECT();
        // Fixed offset of 12 by 24 density-independent pixels, e.g. 24 and 48 px at density 2.
        videoRect.setIX((int) (12 * density));
        videoRect.setIY((int) (24 * density));
        videoRect.setIWidth(scaledWidth);
        videoRect.setIHeight(scaledHeight);
        return videoRect;
    }

    /**
     * rect must be non-null; a null view is ignored.
     */
    public static void setViewRect(View v, ST_MTC_RECT rect) {
        if (v == null) {
            return;
        }
        // Fresh params replace the view's old ones, so any layout rules those carried are dropped.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.getIWidth(), rect.getIHeight());
        layoutParams.leftMargin = rect.getIX();
        layoutParams.topMargin = rect.getIY();
        v.setLayoutParams(layoutParams);
    }

    /**
     * The fields hold state across the events of one gesture, so sharing an instance between views
     * touched at the same time mixes their offsets.
     */
    public static final class DragTouchListener implements View.OnTouchListener {
        /**
         * Holds the margin minus the pointer's raw position at DOWN, not the old margin itself,
         * e.g. margin 100 with rawX 300 stores -200.
         */
        int oldLeftMargin;
        int oldTopMargin;
        long downTime = 0;

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            int viewX = (int) event.getRawX();
            int viewY = (int) event.getRawY();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
                // If ACTION_DOWN goes unconsumed here, this listener gets no further events of
                // that gesture.
                return false;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    oldLeftMargin = params.leftMargin - viewX;
                    oldTopMargin = params.topMargin - viewY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Adding the current raw position back makes the view follow the finger: rawX
                    // 350 gives margin 150.
                    params.leftMargin = oldLeftMargin + viewX;
                    params.topMargin = oldTopMargin + viewY;
                    view.setLayoutParams(params);
                    break;
                case MotionEvent.ACTION_UP:
                    // The margin still holds the value from the last MOVE (or from DOWN), so these
                    // differences measure how far the pointer moved since then; under 200 ms and
                    // under 5 px on each axis counts as a tap.
                    if (System.currentTimeMillis() - downTime < 200 && Math.abs(params.leftMargin - viewX - oldLeftMargin) < 5 && Math.abs(params.topMargin - viewY - oldTopMargin) < 5) {
                        view.performClick();
                    }
                    params.leftMargin = oldLeftMargin + viewX;
                    params.topMargin = oldTopMargin + viewY;
                    view.setLayoutParams(params);
                    oldLeftMargin = 0;
                    oldTopMargin = 0;
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }
    }
}
