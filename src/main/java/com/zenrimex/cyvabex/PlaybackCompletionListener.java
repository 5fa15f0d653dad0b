package com.zenrimex.cyvabex;

import android.media.MediaPlayer;

/**
 * Holds no state, so one shared instance serves every player. Each completion rewinds the
 * player to the start, as ScanQRActivity's beep listener does.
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
        mp.seekTo(0);
    }
}
