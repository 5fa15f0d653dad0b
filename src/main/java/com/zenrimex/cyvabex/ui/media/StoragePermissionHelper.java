package com.zenrimex.cyvabex.ui.media;

import android.support.v4.app.ActivityCompat;

import com.zenrimex.cyvabex.util.MediaSaver;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Helper class to handle the storage permission request before VideoPlaybackActivity saves media.
 */
final class StoragePermissionHelper {
    /**
     * The same list is checked before saving and requested when missing, so both always ask about
     * the same permission.
     */
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    
    // Save request waiting for the permission result
    private static GrantableRequest pendingCallback;

    /**
     * Save media with storage permission check
     */
    static void saveWithPermission(VideoPlaybackActivity activity, String path) {
        // With the permission already held, the save runs at once and nothing is kept.
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            MediaSaver.saveMedia(activity, path, false);
        } else {
            // Remember the save until the permission is granted
            pendingCallback = new WeakSaveCallback(activity, path);
            // Only one save is kept, so a second request before the result replaces the first. The
            // request code 24 must match the case in onRequestPermissionsResult, or the kept save
            // is never run or cleared.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 24);
        }
    }

    /**
     * Handles the result of the storage permission request
     */
    static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Results for other request codes leave the kept save untouched.
        switch (requestCode) {
            case 24:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingCallback != null) {
                    pendingCallback.grant();
                }
                // Cleared whether the permission was granted or denied, so a denied save is
                // dropped and no later result runs it.
                pendingCallback = null;
                break;
            default:
                break;
        }
    }

    // Saves the media once the permission is granted, holding the activity weakly
    private static final class WeakSaveCallback implements GrantableRequest {
        /**
         * Held weakly so a waiting save does not keep a closed activity in memory.
         */
        private final WeakReference<VideoPlaybackActivity> activityRef;
        private final String path;

        private WeakSaveCallback(VideoPlaybackActivity activity, String path) {
            this.activityRef = new WeakReference<>(activity);
            this.path = path;
        }

        @Override
        public final void grant() {
            VideoPlaybackActivity activity = activityRef.get();
            // If the activity has already been collected, the save is skipped without notice.
            if (activity != null) {
                MediaSaver.saveMedia(activity, path, false);
            }
        }
    }
}
