package com.zenrimex.cyvabex.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The one camera the scan screen uses. ScanQRActivity opens, configures and releases the camera
 * through these fields; the decode handler asks here for preview frames and focus.
 */
public final class CameraManager {

    private static CameraManager instance;

    public final CameraConfigurationManager configManager;
    public final PreviewCallback previewCallback;
    public final AutoFocusCallback autoFocusCallback;
    public Camera camera;
    public boolean previewing;
    /** Frames are asked for one at a time, so no preview callback stays installed. */
    public final boolean oneShotPreview = true;
    /** Set once the preview format and sizes have been worked out. */
    public boolean busy;
    private Rect framingRect;

    private CameraManager(Context context) {
        configManager = new CameraConfigurationManager(context);
        previewCallback = new PreviewCallback(configManager);
        autoFocusCallback = new AutoFocusCallback();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, what);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, what);
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // A camera without focus still scans; the next request tries again.
            }
        }
    }

    /**
     * The square of the screen the user aims the code into: five eighths of the shorter side,
     * centred. Null until the screen resolution is known.
     */
    public Rect getFramingRect() {
        Point screen = configManager.screenResolution;
        if (screen == null) {
            return null;
        }
        if (framingRect == null) {
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The framing rect in the coordinates of a landscape preview frame of the given size, which
     * the screen shows turned a quarter clockwise.
     */
    Rect getFramingRectInPreview(int width, int height) {
        Rect frame = getFramingRect();
        Point screen = configManager.screenResolution;
        int screenWidth = Math.min(screen.x, screen.y);
        int screenHeight = Math.max(screen.x, screen.y);
        Rect rect = new Rect();
        rect.left = frame.top * width / screenHeight;
        rect.right = frame.bottom * width / screenHeight;
        rect.top = (screenWidth - frame.right) * height / screenWidth;
        rect.bottom = (screenWidth - frame.left) * height / screenWidth;
        rect.intersect(0, 0, width, height);
        return rect;
    }

    /** The part of a preview frame inside the framing rect, ready for decoding. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRect() != null ? getFramingRectInPreview(width, height) : new Rect(0, 0, width, height);
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
