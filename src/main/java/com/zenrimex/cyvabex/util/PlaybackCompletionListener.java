/*
 * Forwards the end of playback from MediaPlayer to the PlaybackListener that
 * AudioController.startPlay registered with it, by calling onComplete.
 */
package com.zenrimex.cyvabex.util;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    private final AudioController controller;

    private final AudioController.PlaybackListener listener;

    public PlaybackCompletionListener(AudioController controller, AudioController.PlaybackListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        listener.onComplete();
    }
}
