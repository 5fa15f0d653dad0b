/*
 * Reacts to events from the doodle layer, which the activity holds as audioEventListener. It keeps
 * the local preview on top, restores or resets the image-share layer, gates showing the doodle
 * layer on the game layer (connectionListener) not showing, and forwards mirror and surface-switch
 * requests.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.call.DoodleLayer;
import com.zenrimex.cyvabex.call.ImageShareLayer;

final class DoodleEventListener implements DoodleLayer.EventListener {
    DoodleEventListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void onEvent(String event) {
        if ("shown".equals(event)) {
            // Raising the local surface keeps the self preview above the doodle canvas during
            // video.
            if (callActivity.isVideoEnabled()) {
                if (callActivity.localSurface != null) {
                    callActivity.localSurface.bringToFront();
                }
            }
            callActivity.avatarSelector.resetCanvas();
        } else if ("hidden".equals(event)) {
            ImageShareLayer imageShareLayer = callActivity.avatarSelector;
            if (imageShareLayer.imageShareView != null) {
                imageShareLayer.imageShareView.showControls();
            }
        } else if ("request_show".equals(event)) {
            // While the game layer is showing, requests to show the doodle layer are ignored.
            if (!callActivity.connectionListener.isShowing()) {
                callActivity.callController.showLayer(callActivity.audioEventListener);
            }
        } else if ("request_hide".equals(event)) {
            callActivity.callController.hideLayer(callActivity.audioEventListener);
        } else if ("destroyed".equals(event)) {
            // nothing to do once the layer is destroyed
        } else if ("switch_surface".equals(event)) {
            // The preview is not switched while an image is being shared.
            if (callActivity.isVideoEnabled() && !callActivity.avatarSelector.isSharing())
                callActivity.switchCameraPreview();
        } else if ("enable_mirror".equals(event)) {
            callActivity.enableMirror(true);
        } else if ("disable_mirror".equals(event)) {
            callActivity.enableMirror(false);
        } else if ("delete_alert_dialog_dimissed".equals(event)) {
            // Immersive mode is restored only if the doodle layer is still on screen after the
            // dialog closes.
            if (callActivity.audioEventListener.isShown()) {
                callActivity.enterImmersiveMode();
            }
        }
    }

    final CallActivity callActivity;
}
