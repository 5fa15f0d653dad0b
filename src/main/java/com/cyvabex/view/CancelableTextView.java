/*
 * A TextView that swallows the finger-up event over its right compound drawable once a listener is
 * set, so the usual click handling does not run for taps there. The listener interface declares no
 * methods; it only switches the check on.
 */
package com.cyvabex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CancelableTextView extends TextView {

    /**
     * Indices into getCompoundDrawables(), which returns the drawables in left, top, right, bottom
     * order.
     */
    final int indexLeft = 0;
    final int indexTop = 1;
    final int indexRight = 2;
    final int indexBottom = 3;

    private OnDrawableRightListener drawableRightListener;

    public interface OnDrawableRightListener {
    }

    public CancelableTextView(Context context) {
        super(context);
    }

    public CancelableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CancelableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public CancelableTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDrawableRightListener(OnDrawableRightListener listener) {
        // Passing null turns the drawable check off.
        this.drawableRightListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // consume a tap on the right compound drawable
                if (drawableRightListener != null) {
                    Drawable drawableRight = getCompoundDrawables()[indexRight];
                    // The drawable's area is its intrinsic width inside the right padding: with
                    // width 300, padding 10 and a 24 px drawable, any x above 266 counts.
                    if (drawableRight != null && event.getX() > (getWidth() - getPaddingRight() - drawableRight.getIntrinsicWidth())) {
                        // Returning true keeps the UP event from the superclass, so no click is
                        // performed.
                        return true;
                    }
                }

            // Every other event, and an UP outside the drawable, goes to TextView as usual.
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
