package com.zenrimex.cyvabex.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Reports a finished focus to the handler after a pause, so the handler can ask for the next one.
 */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {

    private static final long FOCUS_INTERVAL_MS = 1500L;

    private Handler handler;
    private int what;

    public void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.sendMessageDelayed(Message.obtain(handler, what, success), FOCUS_INTERVAL_MS);
            handler = null;
        }
    }
}
