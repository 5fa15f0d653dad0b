package com.zenrimex.cyvabex.call;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds every touch to the gesture detector.
 */
public final class GestureTouchListener implements View.OnTouchListener {

    final CallControlPanel2 panel;
    final GestureDetector detector;

    public GestureTouchListener(CallControlPanel2 panel, GestureDetector detector) {
        this.panel = panel;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        // Always true, whatever the detector returns, so the view consumes every touch.
        return true;
    }
}
