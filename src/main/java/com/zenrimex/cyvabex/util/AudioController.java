/*
 * Keeps one shared recorder and one shared player behind a lazily created singleton, so only one
 * playback runs at a time through it. startPlay stops any current playback before creating a new
 * player, and stopPlayer tells the stored listener that playback completed before releasing the
 * player.
 */
package com.zenrimex.cyvabex.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

public final class AudioController {
    private static AudioController instance;
    public MediaRecorder recorder;
    public MediaPlayer player;
    public PlaybackListener playbackListener;

    private AudioController() {
    }

    public static AudioController getInstance() {
        return instance == null ? instance = new AudioController() : instance;
    }

    /**
     * If stop throws, for example when recorder is null or was never started, the recorder is
     * still released when present and the field is cleared.
     */
    public final void stopRecorder() {
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (RuntimeException e) {
            if (recorder != null) recorder.release();
            recorder = null;
            e.printStackTrace();
        }
    }

    /**
     * Stops what plays now and plays path; the listener hears onStart once it runs and onComplete
     * when it ends or is stopped. A file that cannot be played only prints its error.
     */
    public final void startPlay(String path, PlaybackListener listener) {
        stopPlayer();
        player = new MediaPlayer();
        // Stored before playback starts so that stopPlayer can send onComplete to this listener
        // later.
        playbackListener = listener;
        player.setOnCompletionListener(new PlaybackCompletionListener(this, listener));
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
            listener.onStart();
        } catch (Exception e) {
            e.printStackTrace();
            playbackListener = null;
            player.release();
            player = null;
        }
    }

    public final void stopPlayer() {
        if (player == null) return;
        // onComplete goes to the listener of the playback being stopped or replaced, before its
        // player is released.
        if (playbackListener != null) {
            playbackListener.onComplete();
        }
        player.stop();
        player.release();
        player = null;
    }

    public interface PlaybackListener {
        void onStart();
        void onComplete();
    }
}
