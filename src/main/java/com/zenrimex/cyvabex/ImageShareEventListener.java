/*
 * Reacts to events from the image-share layer, which the activity holds as avatarSelector. It
 * manages the local preview while sharing, gates showing the layer on the game layer, and forwards
 * image change, doodle and immersive-mode requests to the activity.
 */
package com.zenrimex.cyvabex;

import android.view.View;

import com.zenrimex.cyvabex.call.ImageShareLayer;

final class ImageShareEventListener implements ImageShareLayer.ImageShareListener {
    ImageShareEventListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void onEvent(String event) {
        if ("shown".equals(event)) {
            if (callActivity.isVideoEnabled()) {
                if (callActivity.localSurface != null) {
                    callActivity.localSurface.bringToFront();
                    callActivity.localSurface.setVisibility(View.VISIBLE);
                    // The preview is switched when any of four cases holds. They are: the call
                    // ended with local video shown; callCount equals 1668245094 with local video
                    // hidden; the call is ongoing, callCount differs and local video is shown; or
                    // local video is hidden while live video is selected. For example, an ongoing
                    // call with another callCount and local video shown matches the third case and
                    // switches.
                    if ((callActivity.callEnded && callActivity.showLocalVideo) ||
                            (callActivity.callCount ==
                                    1668245094 && !callActivity.showLocalVideo) ||
                            (!callActivity.callEnded && callActivity.callCount !=
                                    1668245094 && callActivity.showLocalVideo) ||
                            (!callActivity.showLocalVideo && callActivity.audioController.isLiveVideoSelected())) {
                        callActivity.switchCameraPreview();
                    }
                }
            }
        } else if ("hidden".equals(event)) {
            // Only video calls need their views rearranged after sharing ends.
            if (callActivity.isVideoEnabled()) {
                callActivity.updateVideoViews();
            }
        } else if ("request_show".equals(event)) {
            // While the game layer is showing, the share layer is not opened.
            if (!callActivity.connectionListener.isShowing()) {
                callActivity.callController.showLayer(callActivity.avatarSelector);
                callActivity.enterImmersiveMode();
            }
        } else if ("request_hide".equals(event)) {
            callActivity.callController.hideLayer(callActivity.avatarSelector);
        } else if ("destroyed".equals(event)) {
            // nothing to do once the layer is destroyed
        } else if ("change_image".equals(event)) {
            callActivity.startImageShare();
        } else if ("doodle".equals(event)) {
            // The doodle layer opens on top and the share canvas is cleared for drawing.
            callActivity.callController.showLayer(callActivity.audioEventListener);
            callActivity.avatarSelector.resetCanvas();
        } else if ("request_hide_system_ui".equals(event)) {
            callActivity.enterImmersiveMode();
        }
    }

    final CallActivity callActivity;
}
