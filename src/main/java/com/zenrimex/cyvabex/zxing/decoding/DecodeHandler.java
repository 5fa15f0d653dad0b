/*
 * Runs on the decode thread's looper. Each decode message carries a preview frame as obj, with its
 * width and height as arg1 and arg2. The frame is cropped to the framing rect through
 * CameraManager, binarized and passed to the reader. Then exactly one decode_succeeded (with the
 * Result) or decode_failed message goes back to the capture handler, which asks for the next
 * frame. A quit message ends the thread.
 */
package com.zenrimex.cyvabex.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenrimex.cyvabex.zxing.camera.CameraManager;
import com.cyvabex.R;

import java.util.Map;

/**
 * Decodes the frames sent to the decode thread and reports each outcome to the capture handler.
 */
final class DecodeHandler extends Handler {

    private final CaptureActivityHandler captureHandler;
    /**
     * One reader serves every frame; decodeWithState reuses the hints set once in the constructor
     * instead of setting them again per frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(CaptureActivityHandler captureHandler, Map<DecodeHintType, Object> hints) {
        this.captureHandler = captureHandler;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            // This handler was made on the decode thread, so myLooper is that thread's looper;
            // quitting it returns Looper.loop in DecodeThread.run and lets the thread finish.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            LuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, width, height);
            // An IllegalArgumentException comes from the library when the crop does not fit inside
            // the frame, and is treated like a frame with no code.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in this frame.
        } finally {
            // Reset in finally so state from this frame never carries into the next, whether
            // decoding worked or threw.
            reader.reset();
        }
        if (result != null) {
            Message.obtain(captureHandler, R.id.decode_succeeded, result).sendToTarget();
        } else {
            Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
