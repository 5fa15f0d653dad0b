/*
 * Turns touches on a RecyclerView's items into click callbacks. onInterceptTouchEvent feeds every
 * event to a gesture detector, whose listener finds the child under the touch point and calls
 * onItemClick on a confirmed single tap or onItemDoubleTap on a double tap. When the detector
 * reports a handled event, the RecyclerView takes over the gesture and sends the rest to
 * onTouchEvent, which does nothing here.
 */
package com.zenrimex.conf.jccomponent.base;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class ItemTouchHandler implements RecyclerView.OnItemTouchListener {
    /**
     * May be null; taps are then reported as not handled and pass through to the items.
     */
    ClickListener listener;
    private GestureDetectorCompat gestureDetector;

    public ItemTouchHandler(final Context context, final RecyclerView recyclerView,
                            ClickListener clickListener) {
        this.listener = clickListener;
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Becomes true only when the tap lands on a child and a listener is set; a tap on
                // empty space between items returns false.
                boolean ret = false;
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    recyclerView.getChildLayoutPosition(child);
                    listener.onItemClick();
                    ret = true;
                }
                return ret;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                boolean ret = false;
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    recyclerView.getChildLayoutPosition(child);
                    listener.onItemDoubleTap();
                    ret = true;
                }
                return ret;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    recyclerView.getChildLayoutPosition(child);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Empty implementation to subclass when only one of the two callbacks is needed.
     */
    public static class EmptyClickListener implements ClickListener {
        @Override
        public void onItemClick() {
        }

        @Override
        public void onItemDoubleTap() {
        }
    }

    public interface ClickListener {
        void onItemClick();

        void onItemDoubleTap();
    }
}
