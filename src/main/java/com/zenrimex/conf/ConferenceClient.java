/*
 * Defines the public face of the conference client: a static factory, a listener for events, and
 * abstract operations for login, rooms, members, media and rendering. Both factories gather the
 * process-wide singletons (native client, engine, network monitor, audio and camera manager,
 * main-thread poster) and pass them, along with the application context, to ConferenceEngineImpl.
 * The abstract methods are implemented there. Events come back through Listener. The few concrete
 * methods read or clear shared singleton state directly rather than going through the
 * implementation.
 */
package com.zenrimex.conf;

import android.content.Context;
import android.view.SurfaceView;

import com.zenrimex.conf.model.ConfInfo;
import com.zenrimex.conf.model.Participant;
import com.zenrimex.conf.task.MainThreadPoster;
import com.zenrimex.conf.task.TaskPoster;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.List;

/**
 * Callers get instances from create or createInternal, not from subclassing; the shared tag is
 * used as the log tag.
 */
public abstract class ConferenceClient {
    static final String tag = ConferenceClient.class.getSimpleName();

    /**
     * Only the application context is kept, so a short-lived Activity passed in is never held by
     * the client. Every call builds a new ConferenceEngineImpl, but they all share the same
     * singletons, so two clients share native and audio state.
     */
    public static ConferenceClient create(Context context, Listener listener) {
        Context applicationContext = context.getApplicationContext();
        MtcClient client = MtcClient.getInstance();
        ConferenceEngine engine = ConferenceEngine.getInstance();
        NetworkMonitor monitor = NetworkMonitor.InstanceHolder.instance;
        AudioCameraManager manager = AudioCameraManager.getInstance();
        TaskPoster mainThreadPoster = MainThreadPoster.InstanceHolder.getInstance();
        return new ConferenceEngineImpl(applicationContext, listener, client, engine, monitor, manager, mainThreadPoster);
    }

    /**
     * Builds from the same singletons as create; the extra byte argument selects a different
     * ConferenceEngineImpl constructor.
     */
    @SuppressWarnings("unused")
    public static ConferenceClient createInternal(Context context, Listener listener) {
        Context applicationContext = context.getApplicationContext();
        MtcClient client = MtcClient.getInstance();
        ConferenceEngine engine = ConferenceEngine.getInstance();
        NetworkMonitor monitor = NetworkMonitor.InstanceHolder.instance;
        AudioCameraManager manager = AudioCameraManager.getInstance();
        TaskPoster mainThreadPoster = MainThreadPoster.InstanceHolder.getInstance();
        return new ConferenceEngineImpl(applicationContext, listener, client, engine, monitor, manager, mainThreadPoster, (byte) 0);
    }

    /**
     * Callbacks for login, room, member, candidate, screen-share and error events reported by the
     * client.
     */
    public interface Listener {
        void onReady();

        void onLeft(int reason);

        void onConnected();

        void onDisconnected();

        void onUserChanged(String userId);

        void onUserLeft(String userId, int reason);

        void onLoggedOut();

        void onUserJoined(String userId);

        void onCandidatesChanged(List<String> userIds);

        void onScreenShareChanged(boolean shown);

        void onJoined();

        void onSubjectChanged();

        void onPasswordChanged();

        void onDataReceived();

        void onError(int error);

        void onLeftAlone();
    }

    public abstract int getState();

    public abstract int setDefaultLocalAudioStream();

    public abstract String getOwnUserId();

    public abstract Participant getUserInfo(String userId);

    public abstract List<Participant> getUsers();

    public abstract List<String> getCandidates();

    public abstract ConfInfo getSummary();

    public abstract void startRender(SurfaceView view, String userId, int scalingMode);

    public abstract void stopRender(SurfaceView view);

    public abstract void startScreenRender(SurfaceView view, int scalingMode);

    public abstract int setAudioEnabled(boolean enable);

    public abstract int setVideoEnabled(boolean enable);

    public abstract String getStatistics(int key, String userId);

    public abstract void log(int level, String tag, String message);

    public abstract void addCandidates(List<String> userIds);

    public abstract void setCandidates(List<String> userIds);

    public abstract void importCandidates(List<String> userIds);

    public abstract int requestVideo(String userId);

    public abstract int setCapacity();

    public abstract int getCapacity();

    public abstract int getVideoQuality();

    public abstract int setDefaultLocalVideoStream(boolean enabled);

    public abstract int setVideoQuality(int quality);

    public abstract int setDefaultAudioOutputMode(int mode);

    public abstract int setAudioOutputMode(int mode);

    public abstract int cancelVideoRequest(String userId);

    public abstract int join(String roomId, String roomPassword, String userUri);

    public abstract boolean isSpeakerOn();

    public abstract int leave();

    public abstract int enableVolumeNotification();

    public abstract int startCamera();

    public abstract int stopCamera();

    public abstract int switchCamera();

    /** True while a wired headset is plugged in. */
    public boolean isHeadsetPlugged() {
        // Reads the shared manager's field directly, so the answer is the same for every client
        // instance.
        return AudioCameraManager.getInstance().wiredHeadsetOn;
    }

    /** Forgets the participants of the last call, so the next call starts with an empty list. */
    public void reset() {
        // The fields are set to null rather than emptied, so a list a caller already got from the
        // session keeps its contents.
        ConfSession session = ConfSession.getInstance();
        session.participants = null;
        session.localParticipant = null;
    }

    /**
     * The render view is built from the application context, so it does not tie the native
     * renderer to the caller's Activity.
     */
    public static SurfaceView createRenderView(Context context) {
        return ZmfVideo.renderNew(context.getApplicationContext());
    }
}
