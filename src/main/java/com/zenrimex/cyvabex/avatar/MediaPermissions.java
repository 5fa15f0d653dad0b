/*
 * Runs picker actions behind runtime permission checks. Each entry point either calls the action
 * on the activity at once or asks for the permissions under its own request code.
 * onPermissionsResult sends the answer back to the matching action. A denied request does nothing.
 */
package com.zenrimex.cyvabex.avatar;

import android.Manifest.permission;
import android.support.v4.app.ActivityCompat;

final class MediaPermissions {

    private static final String[] storagePermissions = new String[] {
            permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Taking a photo needs camera access and also external storage write, since the capture is
     * saved to a file path.
     */
    private static final String[] cameraPermissions = new String[] {
            permission.CAMERA,
            permission.WRITE_EXTERNAL_STORAGE
    };

    static void loadImagesWithPermission(MediaPickActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.loadImages();
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, PermissionRequestCodes.IMAGE_LOADER);
        }
    }

    static void launchCameraWithPermission(MediaPickActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
            activity.launchCamera();
        } else {
            ActivityCompat.requestPermissions(activity, cameraPermissions, PermissionRequestCodes.CAMERA_LAUNCHER);
        }
    }

    /**
     * The activity must forward its onRequestPermissionsResult here. Request codes it does not
     * know, and any grant result that fails verification, are ignored.
     */
    static void onPermissionsResult(MediaPickActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case PermissionRequestCodes.CAMERA_LAUNCHER: {
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.launchCamera();
                }
                break;
            }
            case PermissionRequestCodes.IMAGE_LOADER: {
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.loadImages();
                }
                break;
            }
        }
    }

    /**
     * The request codes must be distinct from each other so the switch above can tell which action
     * to run.
     */
    private static final class PermissionRequestCodes {
        private static final int CAMERA_LAUNCHER = 16;
        private static final int IMAGE_LOADER = 17;
    }
}
