package com.zenrimex.cyvabex;

import android.media.MediaPlayer;

/**
 * Holds no state, so one shared instance serves every player. It passes each completion to
 * ScanQRActivity.
 */
final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    private static final PlaybackCompletionListener INSTANCE = new PlaybackCompletionListener();

    private PlaybackCompletionListener() {
    }

    public static MediaPlayer.OnCompletionListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ScanQRActivity.access$1800(mp);
    }
}
