/*
 * Sends every touch on the call view to the activity's gesture detector.
 */
package com.zenrimex.cyvabex;

import android.view.MotionEvent;
import android.view.View;

final class CallTouchListener implements View.OnTouchListener {
    CallTouchListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        callActivity.gestureDetector.onTouchEvent(event);
        // Returning true consumes ACTION_DOWN, so the detector also receives the rest of the
        // gesture.
        return true;
    }

    final CallActivity callActivity;
}
