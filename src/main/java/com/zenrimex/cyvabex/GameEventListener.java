/*
 * Reacts to events from the game layer, which the activity holds as connectionListener. Showing it
 * hides the call error view, and hiding it restores that view. For the flappy game it also frees
 * or locks orientation and hides or restores video. Invitations open the requested game unless the
 * doodle layer is showing.
 */
package com.zenrimex.cyvabex;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.zenrimex.cyvabex.call.GameLayer;

final class GameEventListener implements GameLayer.GameListener {
    GameEventListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void onEvent(String event, String... param) {
        if ("shown".equals(event)) {
            callActivity.callErrorView.setVisibility(View.GONE);
            // The flappy game may rotate freely and hides video while it runs.
            if (callActivity.connectionListener.isFlappy()) {
                callActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                callActivity.setVideoVisible(false);
            }
            callActivity.refreshCallLayers();
        } else if ("hidden".equals(event)) {
            callActivity.callErrorView.setVisibility(View.VISIBLE);
            if (callActivity.connectionListener.isFlappy()) {
                // Hiding the flappy game locks portrait again. Video is shown again if the call has it.
                callActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Video returns only if a remote surface exists.
                callActivity.setVideoVisible(callActivity.remoteSurface != null);
            }
            callActivity.refreshCallLayers();
            callActivity.connectionListener.showRankingIfPlayed(false);
        } else if ("request_hide".equals(event)) {
            callActivity.callController.hideLayer(callActivity.connectionListener);
        } else if ("invitation".equals(event)) {
            // A missing or empty parameter yields null, and the invitation is then ignored.
            String gameId = (param != null && param.length > 0) ? param[0] : null;
            if (!callActivity.audioEventListener.isShown() && gameId != null) {
                callActivity.connectionListener.setGameId(gameId);
                callActivity.callController.showLayer(callActivity.connectionListener);
            }
        }
    }

    final CallActivity callActivity;
}
