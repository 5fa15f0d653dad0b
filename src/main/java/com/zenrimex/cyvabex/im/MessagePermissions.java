/*
 * Checks runtime permissions before starting the camera, a group call, voice recording or opening
 * a message's media. If they are held, the action runs at once; otherwise the system is asked with
 * request code 20, 21, 23 or 22 respectively. The activity must pass its permission results to
 * onRequestPermissionsResult. That method reruns the camera or group call action on grant and, for
 * code 22, runs the callback saved in the static pendingCallback.
 */
package com.zenrimex.cyvabex.im;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.zenrimex.cyvabex.CameraActivity;
import com.zenrimex.cyvabex.message.CallLog;

import java.lang.ref.WeakReference;

final class MessagePermissions {

    /**
     * All three camera permissions must be held before CameraActivity.launch, so lacking only
     * audio still triggers a request for the whole set.
     */
    private static final String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private static final String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
    private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestAudioPermission(MessageActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, audioPermissions)) {
            activity.startGroupCall();
        } else {
            ActivityCompat.requestPermissions(activity, audioPermissions, 21);
        }
    }

    // A grant under 23 starts nothing: the voice button is let go by then, and the next hold records.
    static void requestRecordPermission(MessageActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, audioPermissions)) {
            activity.startVoiceRecord();
        } else {
            ActivityCompat.requestPermissions(activity, audioPermissions, 23);
        }
    }

    static void requestCameraPermission(MessageActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
            CameraActivity.launch(activity);
        } else {
            ActivityCompat.requestPermissions(activity, cameraPermissions, 20);
        }
    }

    /**
     * Only one storage request is remembered: a second request before the result replaces the
     * first message, and any code-22 result clears it, granted or not.
     */
    private static permissions.dispatcher.GrantableRequest pendingCallback;
    static void requestStoragePermission(MessageActivity activity, CallLog message){
        if(permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, storagePermissions)){
            activity.openMedia(message);
        }else {
            pendingCallback = new ActivityPermissionCallback(activity, message);
            ActivityCompat.requestPermissions(activity, storagePermissions, 22);
        }
    }

    /**
     * Codes other than 20, 21 and 22 match no case and do nothing.
     */
    static void onRequestPermissionsResult(MessageActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 20:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    CameraActivity.launch(activity);
                }
                break;
            case 21:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startGroupCall();
                }
                break;
            case 22:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingCallback != null){
                    pendingCallback.grant();
                }
                pendingCallback = null;
                break;
        }
    }

    private static final class ActivityPermissionCallback implements permissions.dispatcher.GrantableRequest {
        /**
         * The activity is held weakly so the static pendingCallback does not keep it alive; if it
         * has been collected when the grant arrives, nothing happens.
         */
        private final WeakReference<MessageActivity> activityRef;
        private final CallLog message;

        private ActivityPermissionCallback(MessageActivity activity, CallLog message) {
            this.activityRef = new WeakReference<>(activity);
            this.message = message;
        }

        @Override
        public void grant() {
            MessageActivity activity = activityRef.get();
            if (activity != null) {
                activity.openMedia(message);
            }
        }
    }
}
