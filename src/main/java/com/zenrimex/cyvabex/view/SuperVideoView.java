/*
 * A video player view that combines a texture video view, a thumbnail, a large play button and an
 * auto-hiding controller bar with a seek bar and time labels. loadVideo stores the path and shows
 * a thumbnail. The large button hands the path to the video view and starts playback. State
 * callbacks from the video view start and stop a self-reposting progress loop and swap the
 * play/pause icons. Seek bar drags suspend the loop and seek as the thumb moves. release stops the
 * player and paints the surface black, and it runs on detach along with restoring the initial UI.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.util.DurationFormatter;
import com.zenrimex.cyvabex.util.NullChecks;
import com.cyvabex.R;
import com.cyvabex.ui.DebugLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class SuperVideoView extends FrameLayout implements MediaPlayer.OnInfoListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextureVideoView.StateChangeListener {

    @BindView(R.id.ivPlayPauseLarge) ImageView ivPlayPauseLarge;
    @BindView(R.id.ivPlayPauseSmall) ImageView ivPlayPauseSmall;
    @BindView(R.id.ivThumbnail) ImageView ivThumbnail;
    @BindView(R.id.videoView) public TextureVideoView videoView;
    @BindView(R.id.rlMediaController) RelativeLayout rlMediaController;
    @BindView(R.id.seekBar) SeekBar seekBar;
    @BindView(R.id.tvCurrentTime) TextView tvCurrentTime;
    @BindView(R.id.tvTotalTime) TextView tvTotalTime;

    private String videoPath;
    /**
     * Posted with a delay to auto-hide the controller. showMediaController removes it before
     * reposting, so each call restarts the countdown.
     */
    private final Runnable hideControllerRunnable = () -> hideMediaController();
    private boolean mediaControllerVisible;
    /**
     * Each tick is scheduled for the next whole second of playback position, so at 3250 ms the
     * next run is 750 ms later. The loop ends while seeking or when not playing, and
     * onStopTrackingTouch and state 3 restart it.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int currentPosition = updateProgress(false);
            if (!seeking && videoView.isPlaying()) {
                postDelayed(progressRunnable, 1000 - currentPosition % 1000);
            }
        }
    };
    /**
     * True while the user drags the seek bar. It stops updateProgress from overwriting the thumb
     * position and the labels.
     */
    private boolean seeking;
    private OnMediaControllerVisibleChangeListener visibleChangeListener;

    public SuperVideoView(Context context) {
        this(context, null);
    }

    public SuperVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(getContext(), R.layout.super_video_view, this);
        ButterKnife.bind(this, this);

        seekBar.setOnSeekBarChangeListener(this);
        videoView.setOnCurrentStateChangeListener(this);
        videoView.setOnInfoListener(this);
        setOnClickListener(this);
    }

    /**
     * Only the thumbnail is loaded here. The path reaches the video view when startPlay runs.
     */
    public final void loadVideo(String videoPath, String resourceId, int width, int height) {
        DebugLog.info("SuperVideoView", "setVideoArgs:" + videoPath);
        this.videoPath = videoPath;
        ImageLoader.loadLocalImage(getContext(), videoPath, resourceId, width, height, ivThumbnail);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // The thumbnail is hidden 200 ms after the player reports the first rendered
                // frame. Returning true marks the info event as handled.
                ivThumbnail.postDelayed(() -> setThumbnailVisible(false), 200);
                break;
            default:
                break;
        }
        return true;
    }

    @OnClick(R.id.ivPlayPauseLarge)
    public void startPlay() {
        // The path is set again on every press of the large button, before playback starts.
        videoView.setVideoPath(videoPath);
        startPlayback(false);
        setLargeMediaButtonVisible(false);
    }

    @OnClick(R.id.ivPlayPauseSmall)
    public void doPlayPause() {
        if (videoView.isPlaying()) {
            pausePlayback(true);
        } else {
            startPlayback(true);
        }
    }

    private void startPlayback(boolean showMediaController) {
        videoView.start();
        if (showMediaController) {
            showMediaController(3000);
        }
    }

    public final void pausePlayback(boolean showMediaController) {
        videoView.pause();
        if (showMediaController) {
            showMediaController(3000);
        }
    }

    /**
     * Stops and releases the player, resets its current and target state to 0 and abandons audio
     * focus. Then, if a surface exists on API 16 and later, it clears that surface to opaque black
     * through a temporary EGL context. With no player, only the surface clearing runs.
     */
    public final void release() {
        TextureVideoView textureVideoView = videoView;

        if (textureVideoView.mediaPlayer != null) {
            textureVideoView.mediaPlayer.stop();
            textureVideoView.mediaPlayer.release();
            textureVideoView.mediaPlayer = null;
            textureVideoView.setCurrentState(0);
            textureVideoView.targetState = 0;
            NullChecks.requireNonNull((AudioManager) textureVideoView.getContext().getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }

        // Clear the surface to black
        if (textureVideoView.surface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            egl.eglInitialize(dpy, null);

            // Requests 8 bits per colour channel and alpha, renderable with OpenGL ES 2.
            int[] configAttr = {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
                    EGL10.EGL_NONE, 0,
                    EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            // Only the first matching config is requested and used.
            egl.eglChooseConfig(dpy, configAttr, configs, 1, numConfig);
            EGLConfig config = configs[0];

            int[] contextAttr = new int[]{
                    0x3098, 2, // EGL_CONTEXT_CLIENT_VERSION
                    EGL10.EGL_NONE
            };
            // An ES 2 context, matching the GLES20 calls that clear the surface.
            EGLContext eglContext = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, contextAttr);
            EGLSurface eglSurface = egl.eglCreateWindowSurface(dpy, config, textureVideoView.surface,
                    new int[]{EGL10.EGL_NONE});
            egl.eglMakeCurrent(dpy, eglSurface, eglSurface, eglContext);

            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            egl.eglSwapBuffers(dpy, eglSurface);
            egl.eglDestroySurface(dpy, eglSurface);
            // The context is unbound before it and the display are destroyed.
            egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(dpy, eglContext);
            egl.eglTerminate(dpy);
        }
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public void setLargeMediaButtonVisible(boolean visible) {
        ivPlayPauseLarge.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setThumbnailVisible(boolean visible) {
        ivThumbnail.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A timeout of 0 shows the controller without scheduling a hide. Any other value cancels a
     * pending hide and schedules a new one.
     */
    private void showMediaController(int timeout) {
        if (!mediaControllerVisible) {
            setMediaControllerVisible(true);
        }
        if (timeout != 0) {
            removeCallbacks(hideControllerRunnable);
            postDelayed(hideControllerRunnable, timeout);
        }
    }

    public final void hideMediaController() {
        if (mediaControllerVisible) {
            setMediaControllerVisible(false);
        }
    }

    /**
     * The listener fires only on an actual change, so repeated show or hide calls do not notify it
     * twice.
     */
    private void setMediaControllerVisible(boolean visible) {
        if (mediaControllerVisible != visible) {
            rlMediaController.setVisibility(visible ? VISIBLE : GONE);
            mediaControllerVisible = visible;
            if (visibleChangeListener != null) {
                visibleChangeListener.onMediaControllerVisibleChange(visible);
            }
        }
    }

    /**
     * The seek bar uses a 0 to 1000 scale: position 45000 of 180000 ms gives 250. Buffer
     * percentage 40 gives secondary progress 400. reset forces position 0 for the bar and current
     * time but still writes the total time. While seeking, nothing is updated and 0 is returned. A
     * duration of 0 leaves the bar unchanged but still updates the labels.
     */
    private int updateProgress(boolean reset) {
        int position = 0;
        if (!seeking) {
            position = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            if (reset) {
                position = 0;
            }
            if (duration > 0) {
                // The long multiply avoids int overflow, which would otherwise start at positions
                // above 2147483 ms.
                long p = (position * 1000L) / duration;
                seekBar.setProgress((int) p);
            }
            int bp = videoView.getBufferPercentage();
            seekBar.setSecondaryProgress(bp * 10);
            tvCurrentTime.setText(DurationFormatter.formatDuration(position));
            tvTotalTime.setText(DurationFormatter.formatDuration(duration));
        }
        return position;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A one-hour timeout keeps the controller shown for the whole drag, and the progress loop
        // is stopped until the drag ends.
        showMediaController(3600000);
        seeking = true;
        removeCallbacks(progressRunnable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // The inverse of updateProgress's mapping: progress 250 of a 180000 ms duration seeks
            // to 45000 ms. Seeks happen live during the drag.
            long newPosition = (videoView.getDuration() * (long) progress) / 1000L;
            videoView.seekTo((int) newPosition);
            tvCurrentTime.setText(DurationFormatter.formatDuration(newPosition));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        showMediaController(3000);
        // Restarts the loop. The runnable reposts itself only if playback is running.
        post(progressRunnable);
    }

    @Override
    public void onClick(View v) {
        // The controller toggles only while the video view reports a playback state and its
        // current state is not 5.
        if (videoView.isInPlaybackState() && videoView.getCurrentState() != 5) {
            if (mediaControllerVisible) {
                hideMediaController();
            } else {
                showMediaController(3000);
            }
        }
    }

    @Override
    public final void onStateChanged(int state) {
        // State 3 starts the progress loop and 4 stops it. State 5 stops it, zeroes the bar and
        // current time, hides the controller and shows the large button, while -1 only hides the
        // controller. The icons are then refreshed from isPlaying for every state.
        switch (state) {
            case 3:
                post(progressRunnable);
                break;
            case 4:
                removeCallbacks(progressRunnable);
                break;
            case 5:
                removeCallbacks(progressRunnable);
                updateProgress(true);
                hideMediaController();
                setLargeMediaButtonVisible(true);
                break;
            case -1: {
                hideMediaController();
                break;
            }
            default:
                break;
        }

        if (videoView.isPlaying()) {
            ivPlayPauseLarge.setImageResource(R.drawable.ic_media_pause_large);
            ivPlayPauseSmall.setImageResource(R.drawable.ic_media_pause_small);
        } else {
            ivPlayPauseLarge.setImageResource(R.drawable.ic_media_play_large);
            ivPlayPauseSmall.setImageResource(R.drawable.ic_media_play_small);
        }
    }

    public void setOnMediaControllerVisibleChangeListener(OnMediaControllerVisibleChangeListener visibleChangeListener) {
        this.visibleChangeListener = visibleChangeListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
        hideMediaController();
        setLargeMediaButtonVisible(true);
        setThumbnailVisible(true);
    }

    public interface OnMediaControllerVisibleChangeListener {
        void onMediaControllerVisibleChange(boolean visible);
    }
}
