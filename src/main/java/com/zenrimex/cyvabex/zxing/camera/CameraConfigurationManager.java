package com.zenrimex.cyvabex.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * The camera settings for scanning. ScanQRActivity fills in the preview format and the screen and
 * camera resolutions when it first opens the camera.
 */
public final class CameraConfigurationManager {

    public static final String TAG = "CameraConfiguration";

    /** Zoom wanted while scanning, in hundredths (150 is 1.5x). */
    private static final int DESIRED_ZOOM_RATIO = 150;

    public final Context context;
    public Point screenResolution;
    public Point cameraResolution;
    public int previewFormat;
    public String previewFormatString;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * The supported preview size closest to the screen: first by aspect ratio, then by area. The
     * screen resolution is given with x as the longer side, as previews are landscape.
     */
    public static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            Camera.Size size = parameters.getPreviewSize();
            return size != null ? new Point(size.width, size.height)
                    : new Point(screenResolution.x, screenResolution.y);
        }
        float screenAspect = (float) screenResolution.x / screenResolution.y;
        long screenArea = (long) screenResolution.x * screenResolution.y;
        Camera.Size best = null;
        float bestAspectDiff = Float.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int longer = Math.max(size.width, size.height);
            int shorter = Math.min(size.width, size.height);
            float aspectDiff = Math.abs((float) longer / shorter - screenAspect);
            long areaDiff = Math.abs((long) size.width * size.height - screenArea);
            if (aspectDiff < bestAspectDiff - 0.01f
                    || (Math.abs(aspectDiff - bestAspectDiff) <= 0.01f && areaDiff < bestAreaDiff)) {
                best = size;
                bestAspectDiff = aspectDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return new Point(best.width, best.height);
    }

    /** Scanning starts with the flash off; FlashlightManager turns the light on where there is one. */
    public static void setFlash(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /** Picks the supported zoom step nearest to DESIRED_ZOOM_RATIO. */
    public static void setZoom(Camera.Parameters parameters) {
        if (!parameters.isZoomSupported()) {
            return;
        }
        List<Integer> ratios = parameters.getZoomRatios();
        if (ratios == null || ratios.isEmpty()) {
            return;
        }
        int best = 0;
        for (int i = 1; i < ratios.size() && i <= parameters.getMaxZoom(); i++) {
            if (Math.abs(ratios.get(i) - DESIRED_ZOOM_RATIO) < Math.abs(ratios.get(best) - DESIRED_ZOOM_RATIO)) {
                best = i;
            }
        }
        parameters.setZoom(best);
    }

    /** The screen is portrait and the camera sensor landscape, so the preview is turned a quarter. */
    public void setDesiredCameraParameters(Camera camera) {
        camera.setDisplayOrientation(90);
    }
}
