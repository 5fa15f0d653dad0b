/*
 * Gates answering a call on runtime permissions. Each request method answers at once when every
 * permission in its set is already held; otherwise it asks the system with its own request code.
 * onPermissionsResult then answers only if every result for that code was granted.
 */
package com.zenrimex.cyvabex.ui.boomerang;

final class BoomerangCallingPermissions {

    private static final String[] audioPermissions = {"android.permission.RECORD_AUDIO"};
    /**
     * Request code 0 asks for microphone and camera together; request code 1 asks for the
     * microphone alone.
     */
    private static final String[] callPermissions = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"};


    static void requestAudioPermission(BoomerangCallingActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, audioPermissions)) {
            activity.answerCall();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, audioPermissions, 1);
        }
    }

    static void requestCallPermissions(BoomerangCallingActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, callPermissions)) {
            activity.answerCall();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, callPermissions, 0);
        }
    }

    /**
     * Codes other than 0 and 1 fall through the switch and do nothing, and a denied result leaves
     * the call unanswered.
     */
    static void onPermissionsResult(BoomerangCallingActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.answerCall();
                }
                return;
            case 1:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.answerCall();
                }
                return;
        }
    }
}
