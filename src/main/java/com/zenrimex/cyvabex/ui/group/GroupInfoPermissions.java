/*
 * Makes joining the meeting depend on the record-audio permission. requestRecordAudio joins at
 * once when the permission is already held, and otherwise asks for it through the fragment. The
 * fragment's result callback then goes to onRecordAudioPermissionResult, which joins only when the
 * results for request code 14 are all granted.
 */
package com.zenrimex.cyvabex.ui.group;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class GroupInfoPermissions {

    /**
     * Has to match the case in onRecordAudioPermissionResult; results for any other code are
     * ignored, and a denial does nothing.
     */
    private static final int REQUEST_RECORD_AUDIO = 14;
    private static final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};

    static void requestRecordAudio(GroupInfoFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), permissions)) {
            fragment.joinMeeting();
        } else {
            fragment.requestPermissions(permissions, REQUEST_RECORD_AUDIO);
        }
    }

    static void onRecordAudioPermissionResult(GroupInfoFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.joinMeeting();
                }
                break;
        }
    }

}
