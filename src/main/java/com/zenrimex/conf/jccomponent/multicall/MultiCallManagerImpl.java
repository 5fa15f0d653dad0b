/*
 * Keeps the state of at most one current call: its info, its delegate, and the start timestamps
 * shared by the timer views. initialize creates the shared conference client and sets default
 * streams. startCall records the call and launches the web or native call activity, and resumeCall
 * and resumeWithIntent relaunch it the same way. The bubble is built on first show and dropped on
 * hide, and release clears the call, delegate and timestamps.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenrimex.conf.ConferenceClient;
import com.zenrimex.conf.jccomponent.ComponentHub;
import com.zenrimex.conf.jccomponent.multicall.model.AvatarHolder;
import com.zenrimex.conf.jccomponent.multicall.model.CallInfo;
import com.zenrimex.conf.util.StringUtils;
import com.zenrimex.cyvabex.ui.boomerang.BoomerangCallActivity;

final class MultiCallManagerImpl extends MultiCallManager implements CallRenderModel.RenderModelFactory {

    private Context appContext;

    private FloatWindow floatWindow;

    private CallInfo currentCall;

    private long startElapsed;

    private  long startWall;

    private MultiCallManager.MultiCallDelegate delegate;

    @Override
    public void initialize(Context context) {
        this.appContext = context.getApplicationContext();
        ComponentHub confManager = ComponentHub.SingletonHolder.getInstance();
        if (StringUtils.isEmpty(null)) {
            confManager.confManager = ConferenceClient.createInternal(context.getApplicationContext(), confManager.listeners.proxy);
        } else {
            confManager.confManager = ConferenceClient.create(context.getApplicationContext(), confManager.listeners.proxy);
        }

        // Sets the default local audio stream, turns the default video off until startCall applies
        // the call's camera flag, and enables volume notifications.
        confManager.confManager.setDefaultLocalAudioStream();
        confManager.confManager.setDefaultLocalVideoStream(false);
        confManager.confManager.enableVolumeNotification();

        // Zero timestamps are what the timer presenter treats as not started.
        startElapsed = 0;
        startWall = 0;
    }

    @Override
    public boolean startCall(CallInfo call, MultiCallManager.MultiCallDelegate delegate) {
        if (appContext == null) {
            throw new RuntimeException("JCMultiCallManager.initialize must be called first!");
        }
        // A call without a room id is rejected, as is one for a different room while a call is
        // current. Starting the same room again relaunches its screen; resumeCall does this by
        // passing the current call back in.
        if (StringUtils.isEmpty(call.roomId)
                || (currentCall != null && !StringUtils.contentEquals(currentCall.roomId, call.roomId))) {
            return false;
        }

        this.delegate = delegate;
        currentCall = call;

        ComponentHub confManager = ComponentHub.SingletonHolder.getInstance();
        // Applied on every start, resumes included, from the call's camera flag.
        confManager.confManager.setDefaultLocalVideoStream(call.cameraOn);

        Intent intent;
        if (call.webCall) {
            intent = new Intent(appContext, BoomerangCallActivity.class);
        } else {
            intent = new Intent(appContext, MultiCallActivity.class);
        }
        // NEW_TASK is required because the application context starts the activity. SINGLE_TOP
        // with CLEAR_TOP brings an existing call screen forward instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_room_id", call.roomId);
        intent.putExtra("extra_conference_password", call.password);
        intent.putExtra("extra_conference_display_name", call.displayName);
        intent.putExtra("extra_is_web_call", call.webCall);
        intent.putExtra("extra_theme", call.theme);
        intent.putExtra("extra_theme_drawable", call.themeDrawable);

        // Extra intent
        if (call.intent != null) {
            // Caller extras are added after the standard ones, so keys with the same name override
            // them. The intent is then cleared so a later resume does not deliver it again.
            intent.putExtras(call.intent);
            call.intent = null;
        }

        appContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean hasPendingCall() {
        return currentCall != null;
    }

    @Override
    public boolean resumeCall() {
        if (currentCall != null) {
            startCall(currentCall, delegate);
            return true;
        }
        return false;
    }

    @Override
    public boolean resumeWithIntent(Intent intent) {
        if (currentCall != null) {
            currentCall.intent = intent;
            startCall(currentCall, delegate);
            return true;
        }
        return false;
    }

    @Override
    public boolean isCallConnected() {
        // False when there is no call; otherwise the current call info's enabled flag.
        return currentCall != null && currentCall.enabled;
    }

    @Override
    public CallRenderModel.RenderModelFactory getRenderFactory() {
        return this;
    }

    @Override
    public AvatarHolder createAvatarHolder(String participantId) {
        // Null without a delegate, and render models then fall back to the base display name.
        return delegate != null ? delegate.createAvatarHolder(participantId) : null;
    }

    @Override
    public String getRoomName() {
        // An empty string rather than null when there is no call.
        return currentCall == null ? "" : currentCall.title;
    }

    @Override
    void pickMembers(Activity c) {
        if (delegate != null) {
            delegate.onPickMembers(c);
        }
    }

    @Override
    long getStartElapsed() {
        return startElapsed;
    }

    @Override
    public long getStartWall() {
        return startWall;
    }

    @Override
    void setTimestamps(long elapsed, long wall) {
        startElapsed = elapsed;
        startWall = wall;
    }

    @Override
    void showFloatWindow() {
        // Shown only while a call is current; the bubble is built once and reused until
        // hideFloatWindow drops it.
        if (hasPendingCall()) {
            //设置成员变量，用于返回activity
            if (floatWindow == null) {
                floatWindow = new FloatWindow(appContext, this);
            }
            FloatWindow window = floatWindow;
            if (!window.attached) {
                try {
                    // The view is added only when it has no parent. On failure the early return
                    // leaves attached false, so the next show tries again.
                    if (window.rootView.getParent() == null) {
                        window.windowManager.addView(window.rootView, window.layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Marked attached and the presenter started only once addView succeeded.
                window.attached = true;
                window.listener.start();
            }
        }
    }

    @Override
    void hideFloatWindow() {
        if (floatWindow != null) {
            floatWindow.hide();
            // Dropping the instance means the next show builds a new bubble and presenter, which
            // read the stored timestamps.
            floatWindow = null;
        }
    }

    @Override
    public void release() {
        // Zero timestamps let the next call's timer start fresh, and with no current call
        // startCall accepts any room.
        setTimestamps(0, 0);
        currentCall = null;
        delegate = null;
    }

}
