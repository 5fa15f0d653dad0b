/*
 * Builds the decode hints from the caller's formats, character set and viewfinder, then, once
 * started, prepares a looper, creates the DecodeHandler on it and loops. The main thread reaches
 * that handler through getHandler, which blocks on a latch until run has created it, so frame
 * requests never go to a handler that does not exist yet.
 */
package com.zenrimex.cyvabex.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.zenrimex.cyvabex.zxing.view.ViewfinderPointListener;
import com.zenrimex.cyvabex.zxing.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, so the main thread never waits on the decoder.
 */
public final class DecodeThread extends Thread {

    private final CaptureActivityHandler captureHandler;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    /**
     * Count of one, released once in run after the handler field is set; waiting on it also makes
     * that write visible to the waiting thread.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivityHandler captureHandler, Vector<BarcodeFormat> decodeFormats,
            String characterSet, ViewfinderView viewfinderView) {
        this.captureHandler = captureHandler;
        // The screen scans QR codes unless the caller names other formats.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (viewfinderView != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderPointListener(viewfinderView));
        }
    }

    /** The decode thread's handler; waits until the thread has made it. */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the field returned as it stands, which can still
            // be null if run has not reached the countDown.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        // Prepare must come before the handler is built so DecodeHandler binds to this thread's
        // looper, not the caller's.
        Looper.prepare();
        handler = new DecodeHandler(captureHandler, hints);
        handlerReady.countDown();
        // Blocks here handling decode messages until a quit message stops the looper.
        Looper.loop();
    }
}
