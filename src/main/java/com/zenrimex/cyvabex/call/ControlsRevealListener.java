/*
 * Animation listener that, when an animation ends, switches a CallControlPanel2 to its connected
 * layout: the controls container is shown, the connecting view hidden, and the video or voice rows
 * are chosen by the panel's isVideoCall at that moment. Start and repeat do nothing.
 */
package com.zenrimex.cyvabex.call;

import android.view.View;
import android.view.animation.Animation;

public final class ControlsRevealListener implements Animation.AnimationListener {

    final CallControlPanel2 panel;

    public ControlsRevealListener(CallControlPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.views.controlsContainer.setVisibility(View.VISIBLE);
        panel.updateHd265Indicator();
        panel.views.connectingView.setVisibility(View.INVISIBLE);
        panel.views.connectedBar.setVisibility(View.VISIBLE);
        if (panel.isVideoCall()) {
            panel.views.primaryControls.setVisibility(View.VISIBLE);
            panel.views.audioBar.setVisibility(View.GONE);
            panel.views.voiceRow.setVisibility(View.GONE);
            panel.views.advancedRow.setVisibility(View.VISIBLE);
        } else {
            // Unlike hideMenuPanel, the voice branch here also hides the primary controls.
            panel.views.primaryControls.setVisibility(View.GONE);
            panel.views.audioBar.setVisibility(View.VISIBLE);
            panel.views.voiceRow.setVisibility(View.VISIBLE);
            panel.views.advancedRow.setVisibility(View.GONE);
        }
        panel.views.advancedContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
