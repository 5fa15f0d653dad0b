package com.zenrimex.cyvabex.call;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureTouchListener implements View.OnTouchListener {
    final CallControlPanel owner;
    final GestureDetector detector;

    public GestureTouchListener(CallControlPanel owner, GestureDetector detector) {
        this.owner = owner;
        this.detector = detector;
    }

    /**
     * Always returns true, so the view consumes every touch, including those the detector does not
     * act on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
