/*
 * Gates ViewPager's touch handling on the scrollable flag. The flag starts true, can be flipped at
 * any time, and takes effect from the next touch event.
 */
package com.cyvabex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; pages can still be set from code.
 */
public class TwoStateScrollViewPager extends ViewPager {

    private boolean scrollable = true;

    public TwoStateScrollViewPager(Context context) {
        super(context);
    }

    public TwoStateScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrollable false the pager never intercepts, so touches pass on to its child pages
        // and never reach the pager.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
