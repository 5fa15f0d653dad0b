/*
 * Gates CameraActivity.launchWithGallery behind three runtime permissions. The check-or-request
 * method starts the flow. MainActivity must forward its permission result to
 * onRequestPermissionsResult, so that a grant answered under request code 15 opens the camera
 * afterwards.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissions {

    /**
     * The same array is both checked and requested, so a result for code 15 covers exactly these
     * three permissions.
     */
    private static final String[] PERMISSIONS_64 = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    static void launchWithGalleryWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS_64)) {
            CameraActivity.launchWithGallery(target);
        } else {
            // The 15 passed here must match the case in onRequestPermissionsResult. The launch
            // then waits for the user's answer.
            ActivityCompat.requestPermissions(target, PERMISSIONS_64, 15);
        }
    }

    /**
     * Only request code 15 is handled. It opens the camera with gallery only when
     * verifyPermissions(grantResults) returns true. Other codes are ignored.
     */
    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 15:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    CameraActivity.launchWithGallery(target);
                }
                break;
            default:
                break;
        }
    }
}
