/*
 * Drives a MediaPlayer that draws on this TextureView's surface. The player is created only once
 * both a uri (setVideoPath) and a surface (onSurfaceTextureAvailable) exist, so either can arrive
 * first; destroying the surface releases the player. Requests made before preparation are
 * remembered: start() and pause() set targetState, seekTo stores seekWhenPrepared, and the
 * prepared callback replays them. Player callbacks move the current state through setCurrentState,
 * which notifies the listener only on a real change.
 */
package com.zenrimex.cyvabex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.cyvabex.R;

/**
 * Plays a video on a TextureView. States: -1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 playback completed. targetState is the state that start() or pause()
 * asked for before the player was ready; every change of the current state is reported to the
 * StateChangeListener.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface StateChangeListener {
        void onStateChanged(int state);
    }

    public MediaPlayer mediaPlayer;
    public Surface surface;
    public int targetState;
    private int currentState;
    private Uri uri;
    private int bufferPercentage;
    /**
     * Seek to apply once prepared; 0 means no pending seek.
     */
    private int seekWhenPrepared;
    private StateChangeListener stateChangeListener;
    private MediaPlayer.OnInfoListener infoListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setOnCurrentStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        // A new path drops any seek pending for the previous one.
        seekWhenPrepared = 0;
        openVideo();
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int state) {
        // Setting the same state again does not notify the listener.
        if (currentState != state) {
            currentState = state;
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(state);
            }
        }
    }

    /**
     * Opens the video once both the uri and the surface are there.
     */
    private void openVideo() {
        if (uri == null || surface == null) {
            return;
        }
        // Releases any previous player, which also reports state 0, before a new one is built.
        releasePlayer();
        AudioManager am = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Requests lasting audio focus on the music stream before the new player is set up.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mp -> {
                setCurrentState(2);
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                // Starts only if start() was called while preparing; start() then moves the state
                // to 3.
                if (targetState == 3) {
                    start();
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                targetState = 5;
                setCurrentState(5);
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                targetState = -1;
                setCurrentState(-1);
                // A dialog needs a window; when the view is detached the error is only recorded in
                // the state.
                if (getWindowToken() != null) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.Cant_play_this_video)
                            .setPositiveButton(android.R.string.ok, TextureVideoViewDialogClickListener.create(this))
                            .setCancelable(false)
                            .show();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            // Forwards info events to the outside listener; with none set it reports them as not
            // handled.
            mediaPlayer.setOnInfoListener((mp, what, extra) -> infoListener != null && infoListener.onInfo(mp, what, extra));
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferPercentage = percent);
            // Reset for each new player, so the percentage from an earlier video is not shown.
            bufferPercentage = 0;
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            setCurrentState(1);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while setting up, such as a bad data source, ends in the error state.
            targetState = -1;
            setCurrentState(-1);
        }
    }

    /**
     * The error dialog was closed: playback is over.
     */
    void onErrorDialogClosed() {
        // Closing the error dialog is reported as playback completed.
        setCurrentState(5);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            setCurrentState(0);
        }
    }

    public boolean isInPlaybackState() {
        // Only states 2 to 5 have a player that can start, pause, seek or report position and
        // duration.
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            setCurrentState(3);
        }
        // targetState is set even when the player is not ready, so the prepared callback starts
        // playback later.
        targetState = 3;
    }

    public void pause() {
        // The isPlaying check keeps a prepared or completed player that is not running from being
        // reported as paused.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setCurrentState(4);
        }
        targetState = 4;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            // A seek carried out now clears any pending one.
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 stands for a duration not known yet.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface wraps the new texture; opening is tried again here in case the uri came
        // first.
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        releasePlayer();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
