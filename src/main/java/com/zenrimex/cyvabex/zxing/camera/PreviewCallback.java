package com.zenrimex.cyvabex.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Hands one preview frame to the decode thread: the message carries the frame as obj and its
 * width and height as arg1 and arg2.
 */
public final class PreviewCallback implements Camera.PreviewCallback {

    private final CameraConfigurationManager configManager;
    private Handler handler;
    private int what;

    PreviewCallback(CameraConfigurationManager configManager) {
        this.configManager = configManager;
    }

    public void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point size = configManager.cameraResolution;
        if (handler != null && size != null) {
            Message.obtain(handler, what, size.x, size.y, data).sendToTarget();
            handler = null;
        }
    }
}
