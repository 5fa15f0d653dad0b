/*
 * Gesture handling for the call screen: a double tap flips between front and back camera when live
 * video is selected, and a confirmed single tap is passed to the activity.
 */
package com.zenrimex.cyvabex;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CallGestureListener extends GestureDetector.SimpleOnGestureListener {
    CallGestureListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (callActivity.audioController.isLiveVideoSelected()) {
            if (callActivity.useFrontCamera) {
                callActivity.switchToBackCamera();
            } else {
                callActivity.switchToFrontCamera();
            }
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        callActivity.onMultiTap();
        return super.onSingleTapConfirmed(e);
    }

    final CallActivity callActivity;
}
