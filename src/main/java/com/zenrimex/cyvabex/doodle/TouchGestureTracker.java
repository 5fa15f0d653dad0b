/*
 * Tracks a touch gesture as a small state machine with three states: idle, one-finger drag and
 * two-finger pinch. onTouch closes the current gesture. After a drag it reports either a swipe
 * from the anchor to the current point or a tap, then onDragEnd, and returns to idle; after a
 * pinch it reports onPinchEnd. The state, down point, anchor and pinch fields are package-visible
 * and are set by other code before onTouch reads them.
 */
package com.zenrimex.cyvabex.doodle;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 手势解析器，用于解析双指和单指的手势
 */
public final class TouchGestureTracker {

    static final int STATE_INIT = 0;
    static final int STATE_DRAG = 1;
    static final int STATE_PINCH = 2;

    GestureListener listener;
    int state;
    float downX;
    float downY;
    float anchorX;
    float anchorY;
    double pinchSpan;
    PointF pinchCenter;

    public static boolean isMoved(float x1, float y1, float x2, float y2) {
        // Uses a 4 px threshold per axis. For example, (0,0) to (3,3) is not moved, while (0,0) to
        // (5,0) is.
        return isMovedBeyond(x1, y1, x2, y2, 4.0F);
    }

    static boolean isMovedBeyond(float x1, float y1, float x2, float y2, float threshold) {
        // Checks each axis separately with a strict comparison rather than measuring the
        // straight-line distance, so exactly 4 px still counts as not moved.
        return Math.abs(x1 - x2) > threshold || Math.abs(y1 - y2) > threshold;
    }

    final void onTouch(MotionEvent ev) {
        float x1 = ev.getX(), y1 = ev.getY(); // current touch point
        if (state == STATE_INIT) {
            // In the idle state the method returns before the anchor is cleared.
            return;
        } else if (state == STATE_DRAG) {
            if (listener != null) {
                // The test is against the down point, but the swipe is reported from the anchor.
                if (isMoved(x1, y1, downX, downY)) { // moved, not a single tap
                    listener.onSwipe(anchorX, anchorY, x1, y1);
                } else {
                    listener.onTap(x1, y1);
                }
                listener.onDragEnd();
            }
            state = STATE_INIT;
        } else if (state == STATE_PINCH) { // to the end of PINCH gesture
            if (listener != null) {
                listener.onPinchEnd();
            }
        }
        anchorX = 0;
        anchorY = 0;
    }

    static double spanOf(MotionEvent ev) {
        // Needs an event with at least two pointers. For example, pointers at (0,0) and (3,4) give
        // a span of 5.
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    public interface GestureListener {

        void onPointDown(float x, float y);

        void onSwipe(float x1, float y1, float x2, float y2);

        void onPinchStart(PointF center, float span);

        void onTap(float x, float y);

        void onPan(float x1, float y1, float x2, float y2);

        void onPointMove(float x, float y);

        void onDragEnd();

        void onPinchUpdate();

        void onPinchEnd();
    }
}
