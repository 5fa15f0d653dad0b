package com.zenrimex.cyvabex.zxing.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenrimex.cyvabex.ScanQRActivity;
import com.zenrimex.cyvabex.zxing.camera.CameraManager;
import com.cyvabex.R;

import java.util.Vector;

/**
 * Runs the scan on the main thread: starts the preview and the decode thread, keeps the camera
 * focusing, asks for a new frame after each failed decode and hands a result to the activity.
 * ScanQRActivity stops it by setting DONE and quitting the decode thread.
 */
public final class CaptureActivityHandler extends Handler {

    public enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final ScanQRActivity activity;
    public final DecodeThread decodeThread;
    public State state;

    public CaptureActivityHandler(ScanQRActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet, activity.viewfinderView);
        decodeThread.start();
        state = State.SUCCESS;
        CameraManager.getInstance().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        CameraManager cameraManager = CameraManager.getInstance();
        if (message.what == R.id.auto_focus) {
            // Focus again while scanning; a result or pause ends the loop.
            if (state == State.PREVIEW) {
                cameraManager.requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            activity.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            // Nothing found in this frame: decode the next one.
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager cameraManager = CameraManager.getInstance();
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            cameraManager.requestAutoFocus(this, R.id.auto_focus);
            if (activity.viewfinderView != null) {
                activity.viewfinderView.resultBitmap = null;
                activity.viewfinderView.invalidate();
            }
        }
    }
}
