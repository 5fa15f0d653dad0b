/*
 * Forwards every touch to a GestureDetector and returns true, so the view's own onTouchEvent does
 * not receive the event. Only the detector is used when handling touches, and each constructor
 * leaves the other panel field null.
 */
package com.zenrimex.cyvabex.call;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureTouchListener implements View.OnTouchListener {
    final CallControlPanel owner;
    final CallControlPanel2 panel;
    final GestureDetector detector;

    public GestureTouchListener(CallControlPanel owner, GestureDetector detector) {
        this.owner = owner;
        this.panel = null;
        this.detector = detector;
    }

    public GestureTouchListener(CallControlPanel2 panel, GestureDetector detector) {
        this.owner = null;
        this.panel = panel;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
