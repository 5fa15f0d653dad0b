/*
 * Dialog click handler for the audio route picker: it always cancels the current audio mode first,
 * then applies the route the adapter holds at the tapped position.
 */
package com.zenrimex.cyvabex;

import android.content.DialogInterface;

final class AudioRouteClickListener implements DialogInterface.OnClickListener {
    AudioRouteClickListener(CallActivity callActivity, CallActivity.AudioRouteAdapter adapter) {
        this.callActivity = callActivity;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callActivity.cancelAudioMode();
        // Negative values are dialog button constants rather than list positions, so those only
        // cancel.
        if (which >= 0) {
            int audioRoute = adapter.routes[which];
            callActivity.applyAudioMode(audioRoute);
        }
    }

    final CallActivity callActivity;
    final CallActivity.AudioRouteAdapter adapter;
}
