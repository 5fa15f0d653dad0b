/*
 * Runs the call's video toggle only while camera permission is held. When it is missing, it asks
 * the system first and toggles from the result only when every requested permission was granted.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permission.util.PermissionChecker;

final class CameraPermissionHelper {
    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};

    static void requestCameraPermission(MultiCallActivity activity) {
        if (PermissionChecker.hasPermissions(activity, cameraPermissions)) {
            activity.presenter.toggleVideo();
        } else {
            // 23 is the request code that onRequestPermissionsResult matches; results with any
            // other code are ignored.
            ActivityCompat.requestPermissions(activity, cameraPermissions, 23);
        }
    }

    static void onRequestPermissionsResult(MultiCallActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 23:
                if (PermissionChecker.allGranted(grantResults)) {
                    activity.presenter.toggleVideo();
                }
                break;

            default:
                break;
        }
    }
}
