/*
 * Drives the multi-party call screen: it relays call events from SingleUserPresenter to the view,
 * the shared confManager and the MultiCallManager, and keeps the local microphone, speaker and
 * timer state. A WeakHandler runs the alone-in-call sequence. Message 9000, sent one minute after
 * connecting, runs checkAndPlayTone. When one user and no candidates remain, that plays a tone,
 * shows the call as ended and posts message 9001 to leave two seconds later. A join that leaves
 * more than one user cancels the tone and the pending check. The tone generator and the local
 * video flag are static, so every presenter instance shares them.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.content.Context;
import android.media.ToneGenerator;
import android.os.Message;
import android.os.SystemClock;

import com.zenrimex.conf.jccomponent.ComponentHub;
import com.zenrimex.conf.jccomponent.base.meeting.SingleUserPresenter;
import com.zenrimex.conf.jccomponent.util.Preconditions;
import com.zenrimex.conf.model.Participant;
import com.zenrimex.conf.util.StringUtils;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.cyvabex.R;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.MtcHeadsetPlugReceiver;

public final class MultiCallPresenter extends SingleUserPresenter implements MultiCallContainer.MultiCallActivityPresenter, MtcHeadsetPlugReceiver.HeadsetPlugListener {

    MultiCallContainer.MultiCallActivityView view4;
    MultiCallManager callManager;
    private long startElapsedTime;
    private long startWallTime;
    private boolean microphoneMuted;
    private boolean speakerOn;
    private MtcHeadsetPlugReceiver headsetReceiver = new MtcHeadsetPlugReceiver();
    /**
     * Static so that the camera state saved in stop() is seen by start() of this or a later
     * presenter; onLeft resets it to false.
     */
    private static boolean localVideoEnabled = false;

    private MultiCallHandler handler = new MultiCallHandler(this);

    /**
     * Timestamps come from callManager so a presenter recreated mid-call keeps the original start;
     * zero means none is recorded yet. A plugged headset overrides the requested speaker state, so
     * speakerOn starts false whatever is passed. The microphone counts as muted only when the
     * local participant is known and its audio is inactive, so a null participant starts unmuted.
     */
    public MultiCallPresenter(MultiCallContainer.MultiCallActivityView view, MultiCallManager callManager, boolean speakerOn) {
        super(view);
        this.view4 = Preconditions.requireNonNull(view);
        this.callManager = Preconditions.requireNonNull(callManager);
        this.startElapsedTime = callManager.getStartElapsed();
        this.startWallTime = callManager.getStartWall();
        this.speakerOn = !ComponentHub.SingletonHolder.getInstance().confManager.isHeadsetPlugged() && speakerOn;
        view4.setSpeakerStates(true, this.speakerOn);
        Participant localParticipant = ComponentHub.SingletonHolder.getInstance().confManager.getUserInfo(ComponentHub.SingletonHolder.getInstance().confManager.getOwnUserId());
        microphoneMuted = localParticipant != null && !localParticipant.isAudioActive();
    }

    @Override
    public void start() {
        super.start();
        if (!StringUtils.isEmpty(callManager.getRoomName())) {
            view4.clearTitle();
        }

        // This screen takes over from the floating window and the notification; stop() brings both
        // back.
        callManager.hideFloatWindow();
        view4.cancelCallNotification();
        // Restarts the camera if stop() found local video active when the screen went away.
        if (localVideoEnabled) {
            ComponentHub.SingletonHolder.getInstance().confManager.startCamera();
        }
    }

    @Override
    public void stop() {
        super.stop();
        callManager.showFloatWindow();
        view4.showCallNotification();
        // Saves whether local video was on before the camera is stopped, so start() can restore
        // it; if the local participant is unknown the previous flag is kept.
        Participant localParticipant = ComponentHub.SingletonHolder.getInstance().confManager.getUserInfo(ComponentHub.SingletonHolder.getInstance().confManager.getOwnUserId());
        if (localParticipant != null) {
            localVideoEnabled = localParticipant.isVideoActive();
        }
        if (localVideoEnabled) {
            ComponentHub.SingletonHolder.getInstance().confManager.stopCamera();
        }
    }

    /**
     * Tone, timer text and camera are touched only when the base check allows joining. While the
     * call is connected and at most one user is present, it restarts tone 23 on the voice-call
     * stream at volume 100; otherwise any playing tone is stopped. Exceptions from creating or
     * starting the tone are only printed, so the join result is unaffected.
     */
    @Override
    public boolean canJoin(String roomId, String password, String userUri) {
        boolean canJoin = super.canJoin(roomId, password, userUri);
        if (canJoin) {
            if (callManager.isCallConnected() && ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size() <= 1) {
                stopTone();
                try {
                    if (toneGenerator == null) {
                        // stopTone has just released the shared generator and set it to null, so a
                        // new one is created here each time.
                        toneGenerator = new ToneGenerator(ZmfAudio.outputGetStreamType("STREAM_VOICE_CALL"), 100);
                    }
                    toneGenerator.startTone(23);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                stopTone();
            }

            view4.clearTimerText();

            // Resumes the camera when the local participant already has video active.
            Participant localParticipant = ComponentHub.SingletonHolder.getInstance().confManager.getUserInfo(ComponentHub.SingletonHolder.getInstance().confManager.getOwnUserId());
            if (localParticipant != null && localParticipant.isVideoActive()) {
                ComponentHub.SingletonHolder.getInstance().confManager.startCamera();
            }
        }

        return canJoin;
    }

    /**
     * Schedules the alone-in-call check and starts listening for headset changes. It then shows
     * either the waiting state or the timer, and sets the view's mute and speaker states with true
     * as the first argument, the reverse of onLeft.
     */
    @Override
    protected void onConnected() {
        // check after one minute whether anyone else is still in the call
        handler.removeMessages(9000);
        // 60000 ms; removing first means a repeated connect leaves only one pending check.
        handler.sendEmptyMessageDelayed(9000, 60000L);

        // Registered here and unregistered in onLeft, where it is also detached as
        // listener.
        headsetReceiver.register(JApplication.instance);
        headsetReceiver.setListener(this);

        // The timer starts only once another member has joined or a start time was already stored
        // in callManager.
        if (ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size() <= 1 && this.startElapsedTime == 0) {
            view4.showWaiting();
        } else {
            startTimer();
        }
        view4.setMuteStates(true, microphoneMuted);
        view4.setSpeakerStates(true, this.speakerOn);
    }

    /**
     * Error code 204 gets the view's own dialog and any other code gets the generic error note;
     * both use onConfirmListener. The tone and the pending check are stopped in either case.
     */
    @Override
    protected void onCallError(int errCode) {
        if (errCode == 204) {
            view4.showDialog(onConfirmListener);
        } else {
            view4.showConfirmDialog(R.string.Multi_call_error_note, onConfirmListener);
        }

        MultiCallPresenter.stopTone();
        handler.removeMessages(9000);
    }

    /**
     * Tears down in order: tone, pending check and camera, then the local flags are reset and the
     * view's call controls and timer are turned off before callManager is released.
     */
    @Override
    protected void onLeft(int reason) {
        stopTone();
        handler.removeMessages(9000);
        ComponentHub.SingletonHolder.getInstance().confManager.stopCamera();
        localVideoEnabled = false;
        microphoneMuted = false;
        speakerOn = false;

        view4.setMuteStates(false, false);
        view4.setSpeakerStates(false, false);
        view4.disableCameraButton();
        view4.disableCameraSwitch();
        view4.disableEndButton();
        view4.stopTimer();

        // callManager is released before the receiver is detached. This presenter must not use it
        // after this point.
        callManager.release();

        headsetReceiver.setListener(null);
        Context context = JApplication.instance;
        try {
            context.unregisterReceiver(headsetReceiver);
        } catch (Exception ignored) {
            // the receiver may not be registered
        }
        // A zero reason is a normal end, so no dialog is shown.
        if (reason != 0) {
            view4.showConfirmDialog(R.string.Multi_call_error_note, onConfirmListener);
        }
    }

    /**
     * startTimer records a start time only on its first effective call, so later joins just pass
     * the stored start to the view again.
     */
    @Override
    protected void onParticipantJoined(String uid) {
        startTimer();

        view4.showMemberJoined(uid);

        if (ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size() > 1) {
            MultiCallPresenter.stopTone();
            handler.removeMessages(9000);
        }
    }

    /**
     * If checkAndPlayTone found the local user alone, the call-ended state it shows replaces the
     * member-left notice.
     */
    @Override
    protected void onParticipantLeft(String uid) {
        boolean play = checkAndPlayTone();
        if(!play)
            view4.showMemberLeft(uid);


    }


    @Override
    protected void onDataSetChanged() {
        view4.refreshMenu();
    }

    /**
     * Decides from the local participant's current video flag. If video is on it stops the camera,
     * and if off it starts it. Then the base toggle runs and the view gets the inverse of the
     * previous flag. With no local participant nothing happens, including the base toggle.
     */
    @Override
    public void toggleVideo() {
        DebugLog.info("MultiCallPresenter", "toggleLocalVideo");
        Participant state = ComponentHub.SingletonHolder.getInstance().confManager.getUserInfo(ComponentHub.SingletonHolder.getInstance().confManager.getOwnUserId());
        if (state == null) {
            return;
        }
        boolean enabled = state.isVideoActive();

        DebugLog.info("MultiCallPresenter", "toggleLocalVideo previous enabled:" + enabled);

        if (enabled) {
            ComponentHub.SingletonHolder.getInstance().confManager.stopCamera();
            ComponentHub.SingletonHolder.getInstance().confManager.getUserInfo(ComponentHub.SingletonHolder.getInstance().confManager.getOwnUserId());
        } else {
            ComponentHub.SingletonHolder.getInstance().confManager.startCamera();
        }

        super.toggleVideo();

        view4.setVideoOn(!enabled);
    }

    /**
     * Output mode 2 is used while the speaker is on and 1 otherwise, the same mapping as
     * onPlugStateChanged.
     */
    public void toggleSpeaker() {
        speakerOn = !speakerOn;
        ComponentHub.SingletonHolder.getInstance().confManager.setAudioOutputMode(speakerOn ? 2 : 1);
        view4.setSpeakerStates(true, speakerOn);
    }

    /**
     * Conference audio is enabled exactly when the microphone is not muted.
     */
    public void toggleMicrophone() {
        microphoneMuted = !microphoneMuted;
        ComponentHub.SingletonHolder.getInstance().confManager.setAudioEnabled(!microphoneMuted);
        view4.setMuteStates(true, microphoneMuted);
    }

    public void release() {
        view4.cancelCallNotification();
        ComponentHub.SingletonHolder.getInstance().confManager.stopCamera();
        leaveMeeting();
    }

    /**
     * Records the call start once, then hands it to the view. elapsedRealtime keeps the elapsed
     * display correct if the wall clock changes. Both values are stored in callManager, and the
     * constructor reads them back.
     */
    private void startTimer() {

        // Zero marks no recorded start. For example, after the constructor reads 0 from
        // callManager, the first call records the current times and stores them back, and every
        // later call reuses them.
        if (startElapsedTime == 0) {
            startElapsedTime = SystemClock.elapsedRealtime();
            startWallTime = System.currentTimeMillis();
            callManager.setTimestamps(startElapsedTime, startWallTime);
        }
        view4.setStartTime(startElapsedTime);
    }

    // the speaker is used only while no headset is plugged in
    @Override
    public void onPlugStateChanged(boolean pluggedIn) {
        // Each plug change overrides a manual toggleSpeaker choice; unplugging turns the speaker
        // on.
        speakerOn = !pluggedIn;
        ComponentHub.SingletonHolder.getInstance().confManager.setAudioOutputMode(speakerOn ? 2 : 1);
        view4.setSpeakerStates(true, speakerOn);
    }


    /**
     * Passes the presenter to WeakHandler and gets it back as obj in handleMessage, where the two
     * delayed messages are dispatched.
     */
    private final static class MultiCallHandler extends WeakHandler {

        MultiCallHandler(MultiCallPresenter presenter) {
            super(presenter);
        }

        @Override
        public void handleMessage(Message msg, Object obj) {
            MultiCallPresenter presenter = (MultiCallPresenter) obj;
            switch (msg.what) {
                case 9000:
                    presenter.checkAndPlayTone();
                    break;
                // Posted two seconds after the ended tone starts; leaves the meeting and then
                // silences the tone.
                case 9001:
                    presenter.leaveMeeting();
                    MultiCallPresenter.stopTone();
                    break;
                default:
            }

        }
    }



    /**
     * One generator shared by all presenters; stopTone releases it and sets it to null, and the
     * tone paths create a new one when it is null.
     */
    private static ToneGenerator toneGenerator = null;

    public static void stopTone() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    // when only the local user is left, plays a tone and leaves the call shortly after
    private boolean checkAndPlayTone() {
        // Acts only when the user list has exactly one entry and no candidates remain; with two
        // users, or one user and a pending candidate, it returns false and does nothing.
        boolean isRemoteParticipant = ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size() == 1 && ComponentHub.SingletonHolder.getInstance().confManager.getCandidates().size() == 0;
        if (isRemoteParticipant) {
            stopTone();
            try {
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(ZmfAudio.outputGetStreamType("STREAM_VOICE_CALL"), 100);
                }
                toneGenerator.startTone(20);
            } catch (Exception e) {
                e.printStackTrace();
            }

            view4.showCallEnded();
            // Replacing any pending 9001 keeps a single leave scheduled when this runs from both
            // onParticipantLeft and message 9000.
            handler.removeMessages(9001);
            handler.sendEmptyMessageDelayed(9001, 2000);
        }
        return isRemoteParticipant;
    }
}
