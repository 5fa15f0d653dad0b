package com.zenrimex.cyvabex.zxing.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Switches the torch of the camera that CameraManager holds open.
 */
public final class FlashlightManager {

    private FlashlightManager() {
    }

    public static void enableFlashlight() {
        setTorch(true);
    }

    public static void disableFlashlight() {
        setTorch(false);
    }

    private static void setTorch(boolean on) {
        Camera camera = CameraManager.getInstance().camera;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (modes == null || !modes.contains(mode)) {
                return;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // A camera that refuses the setting keeps scanning without the light.
        }
    }
}
