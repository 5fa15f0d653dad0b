/*
 * Plays a raw audio resource once on the voice-call stream and runs a callback when playback
 * completes or fails. One MediaPlayer is created in the constructor and reused across play calls
 * until release, after which play must not be called. A loop count and interval drive replays
 * through a shared static Handler.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

public final class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer player;
    private Runnable completionCallback;
    private Runnable loopRunnable;
    private int loopCount;
    private long loopInterval;
    /**
     * Shared by all instances and bound to the Looper of the thread that first loads this class;
     * it runs the delayed restarts.
     */
    private static Handler handler = new Handler();

    public SoundPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public final void release() {
        if (player != null) {
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            // stop() throws on an idle player (never played, or already stopped and reset).
            if (player.isPlaying()) player.stop();
            player.reset();
            player.release();
            player = null;
        }
        completionCallback = null;
        handler.removeCallbacks(loopRunnable);
        loopRunnable = null;
    }

    public final void play(Context context, int resource, Runnable callback) {
        // reset returns the player to idle so setDataSource is allowed even if a sound is still
        // playing.
        player.reset();
        final AssetFileDescriptor fd = context.getResources().openRawResourceFd(resource);
        if (fd != null) {
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With a count of 1 and interval 0, looping is never enabled and onCompletion goes
        // straight to the callback.
        loopCount = 1;
        loopInterval = 0;
        completionCallback = callback;
        if (loopCount < 0 && loopInterval <= 0) {
            player.setLooping(true);
        }
        try {
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        if (player != null) {
            if (player.isPlaying()) player.stop();
            player.reset();
        }
        // Clearing the callback means a stopped sound never reports completion.
        completionCallback = null;
        if (loopRunnable != null) {
            handler.removeCallbacks(loopRunnable);
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        invokeCallback();
        return true;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // A negative count loops forever. Otherwise the count is decremented, e.g. 1 becomes 0, so
        // the callback runs; a count of 3 would restart twice.
        if (loopCount < 0 || --loopCount > 0) {
            if (loopInterval >= 0) {
                if (loopRunnable == null) {
                    loopRunnable = new Runnable() {
                        @Override
                        public void run() {
                            player.start();
                        }
                    };
                }
                // Restarts the same prepared player after loopInterval ms; the runnable is created
                // once and reused.
                handler.postDelayed(loopRunnable, loopInterval);
            }
        } else {
            invokeCallback();
        }
    }

    private void invokeCallback() {
        if (completionCallback != null) {
            completionCallback.run();
        }
    }
}
