/*
 * Checks and requests microphone, or microphone plus camera, permission before
 * MeetingInviteActivity joins a call. When the permissions are already held, joinCall runs at
 * once. Otherwise the activity forwards its result to onPermissionResult, which joins only when
 * every requested permission was granted. Request code 19 goes with the audio set and 18 with the
 * audio and video set, and both results are handled alike.
 */
package com.zenrimex.cyvabex.group.meeting;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permission.util.PermissionChecker;

final class MeetingInvitePermissions {

    private static final String[] AV_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private static final String[] AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    static void requestAudioPermission(MeetingInviteActivity activity) {
        if (PermissionChecker.hasPermissions(activity, AUDIO_PERMISSIONS)) {
            activity.joinCall();
        } else {
            ActivityCompat.requestPermissions(activity, AUDIO_PERMISSIONS, 19);
        }
    }

    static void requestAvPermission(MeetingInviteActivity activity) {
        if (PermissionChecker.hasPermissions(activity, AV_PERMISSIONS)) {
            activity.joinCall();
        } else {
            ActivityCompat.requestPermissions(activity, AV_PERMISSIONS, 18);
        }
    }

    static void onPermissionResult(MeetingInviteActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 18:
            case 19:
                // A denial of any permission leaves the activity without joining, and nothing else
                // is done here.
                if (PermissionChecker.allGranted(grantResults)) {
                    activity.joinCall();
                }
                break;
        }
    }
}
