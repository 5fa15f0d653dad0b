/*
 * A ViewPager whose touch interception catches IllegalArgumentException thrown by the base class,
 * logs it and returns false so the event passes to children instead.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SafeMultiTouchViewPager extends ViewPager {

    public SafeMultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Don't intercept the event if the pager fails on it
            e.printStackTrace();
        }
        return false;
    }
}
