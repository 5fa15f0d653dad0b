// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Cameras and video rendering. Cameras are the device's own, named "camera" and their index;
 * capture and rendering are accepted, but no frames flow.
 */
public final class ZmfVideo {
    static Context context;
    private static final Map<SurfaceView, String> renders = new WeakHashMap<>();

    public static void initialize(Context ctx) {
        context = ctx;
    }

    public static int cameraGetCount() {
        return Camera.getNumberOfCameras();
    }

    /** Puts the name of camera index in out[0]. */
    public static int cameraGetName(int index, String[] out) {
        if (index < 0 || index >= cameraGetCount() || out == null || out.length == 0) {
            return 1;
        }
        out[0] = "camera" + index;
        return 0;
    }

    private static String facing(int facing) {
        for (int i = 0; i < cameraGetCount(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return "camera" + i;
            }
        }
        return null;
    }

    /** The front camera's name, null if there is none. */
    public static String CaptureFront() {
        return facing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static String CaptureBack() {
        return facing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** The index of a camera name, -1 if unknown. */
    public static int captureGetIndex(String name) {
        for (int i = 0; name != null && i < cameraGetCount(); i++) {
            if (name.equals("camera" + i)) {
                return i;
            }
        }
        return -1;
    }

    public static int captureStart(String name, int w, int h, int fps) {
        return captureGetIndex(name) < 0 ? 1 : 0;
    }

    public static int captureStopAll() {
        return 0;
    }

    public static void captureEnableRotation(boolean auto, int degrees) {
    }

    public static SurfaceView renderNew(Context ctx) {
        return new SurfaceView(ctx);
    }

    public static synchronized int renderAdd(SurfaceView v, String sourceId, int zOrder, int scalingMode) {
        renders.put(v, sourceId);
        return 0;
    }

    public static synchronized int renderReplace(SurfaceView v, String oldId, String newId) {
        if (v == null || !renders.containsKey(v)) {
            return 1;
        }
        renders.put(v, newId);
        return 0;
    }

    public static synchronized int renderRemoveAll(SurfaceView v) {
        renders.remove(v);
        return 0;
    }

    public static int renderRotate(SurfaceView v, int degrees) {
        return 0;
    }

    public static int renderStart(SurfaceView v) {
        return 0;
    }

    public static int renderStop(SurfaceView v) {
        return 0;
    }
}
