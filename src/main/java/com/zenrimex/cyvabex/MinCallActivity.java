/*
 * Runs one paid call to a phone number. The steps run in this order: onCreate claims the static
 * callActive flag, the microphone permission is checked, queryLength asks how long the credit
 * lasts, and startOutCall reserves the time and places the call with Mtc_Call. CallDelegate
 * callbacks then update the status until onCallTerminatedWithReason releases the audio, reports
 * the end, and schedules finishCall 2 s later. The ended flag is shared by all these paths, so
 * async results that arrive after the end are dropped. An instance that finds another call active
 * finishes at once without touching the flag.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.discover.out.CreditManager;
import com.zenrimex.cyvabex.plus.PremiumManager;
import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.ProximityLock;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The paid call to a phone number. The call's length is bought from the credit first
 * (PremiumManager.queryOutCallLength, startOutCall), the call runs at most that long, and its end
 * is reported so the credit is charged (endOutCall). Its progress comes through CallDelegate like
 * the one-to-one calls.
 */
public class MinCallActivity extends AppCompatActivity implements CallDelegate.CallListener {
    private static final String TAG = "MinCallActivity";
    /** The one paid call that may run. */
    private static boolean callActive;

    private Person person;
    private String phone;
    private String callUUID;
    /**
     * callId starts as INVALIDID. An end before dialing therefore skips Mtc_CallTerm and still
     * passes the id check in onCallTerminatedWithReason.
     */
    private int callId = MtcConstants.INVALIDID;
    private long startTime;
    private boolean muted;
    /**
     * ended is set once the call ends or finishCall runs. Every async callback checks it and drops
     * late results.
     */
    private boolean ended;
    /**
     * Only the instance that claimed callActive clears it in onDestroy. An instance finished
     * because another call was active leaves the flag alone.
     */
    private boolean ownsCall;
    private TextView statusView;
    private Chronometer timer;
    private AudioManager audioManager;
    private final Handler handler = new Handler();
    /**
     * timeUp is kept as a field so onCallTerminatedWithReason can cancel just this posted
     * runnable.
     */
    private final Runnable timeUp = this::endCall;

    public static void start(Context context, Person person) {
        Intent intent = new Intent(context, MinCallActivity.class);
        // CLEAR_TOP with SINGLE_TOP sends a new start to an existing instance's onNewIntent.
        // NEW_TASK allows starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("person", person);
        context.startActivity(intent);
    }

    public static boolean isCallActive() {
        return callActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_min_call);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        statusView = (TextView) findViewById(R.id.min_call_status);
        timer = (Chronometer) findViewById(R.id.min_call_timer);
        findViewById(R.id.min_call_end).setOnClickListener(v -> endCall());
        findViewById(R.id.min_call_mute).setOnClickListener(v -> {
            muted = !muted;
            v.setSelected(muted);
            MtcCall.Mtc_CallSetMicMute(callId, muted);
        });
        findViewById(R.id.min_call_speaker).setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            audioManager.setSpeakerphoneOn(v.isSelected());
        });
        person = getIntent().getParcelableExtra("person");
        // A missing person or a call already running finishes here, before callActive and ownsCall
        // are set.
        if (person == null || callActive) {
            finish();
            return;
        }
        // A positive id type on the uri means the number is taken from the uri; otherwise
        // person.phone is used.
        phone = MtcUser.Mtc_UserGetIdType(person.uri) > 0 ? MtcUser.Mtc_UserGetId(person.uri) : person.phone;
        ((TextView) findViewById(R.id.min_call_name)).setText(TextUtils.isEmpty(person.displayName) ? phone : person.displayName);
        callActive = true;
        ownsCall = true;
        CallDelegate.setCallListener(this);
        // A true result is taken to mean the permission is already held. Otherwise queryLength
        // waits for onRequestPermissionsResult.
        if (PermissionHelper.requestMicrophone(this)) {
            queryLength();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(CallActivity.EXTRA_FLOAT_WINDOW_CALL, false)) {
            FloatWindowService.dismiss(this);
        } else if (intent.hasExtra("call_type")) {
            Toasts.showToast(this, R.string.Calling);
        }
    }

    private void queryLength() {
        setStatus(getString(R.string.Calling));
        // The result is moved to the UI thread. If the user ended the call meanwhile, it is
        // ignored.
        PremiumManager.queryOutCallLength(phone, (remainingLength, pricePerMin) -> runOnUiThread(() -> {
            if (ended) {
                return;
            }
            // Zero or less remaining means nothing is reserved. The dialog cannot be closed by
            // back or by tapping outside.
            if (remainingLength <= 0) {
                Analytics2.logMinCallOutOfBalance(this);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.Buy_credits)
                        .setMessage(getString(R.string.Credit_format, CreditManager.getCredit()))
                        .setPositiveButton(R.string.OK, MinCallActivityClickListener.create(this))
                        .setCancelable(false)
                        .show();
            } else {
                startOutCall(remainingLength);
            }
        }));
    }

    /** The credit does not last for a minute: nothing is started. */
    void onOutOfBalanceConfirmed() {
        finishCall();
    }

    private void startOutCall(final int remainingSeconds) {
        // A fresh UUID ties the start report to the matching endOutCall report.
        callUUID = UUID.randomUUID().toString();
        startTime = System.currentTimeMillis();
        PremiumManager.startOutCall(startTime, phone, callUUID, (reason, remainingMin) -> runOnUiThread(() -> {
            if (ended) {
                return;
            }
            // A reason other than 1, or under one minute, reports the end at once, shows
            // unavailable and finishes after 2 s. Otherwise the time limit below is the lesser of
            // the two grants: remainingSeconds 150 and remainingMin 3 give min(150, 180) = 150 s.
            if (reason != 1 || remainingMin < 1) {
                setStatus(getString(R.string.Temporarily_unavailable));
                PremiumManager.endOutCall(System.currentTimeMillis(), callUUID, MinCallActivityCallback.getInstance());
                handler.postDelayed(this::finishCall, 2000);
                return;
            }
            JSONObject userData = new JSONObject();
            try {
                userData.put("call_type_key", 4);
                userData.put("callUUID", callUUID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The JSON user data carries call_type_key 4 and the callUUID along with the call.
            callId = MtcCall.Mtc_Call(person.uri, 0, false, userData.toString());
            DebugLog.info(TAG, "out call " + callId + " " + phone + " for " + remainingMin + " min");
            // An invalid id is ended through the normal path. Because callId and id are both
            // INVALIDID, the id check passes, the end is reported and the screen closes.
            if (callId == MtcConstants.INVALIDID) {
                onCallTerminatedWithReason(callId, 1000, null);
                return;
            }
            // the call may last as long as the credit bought
            handler.postDelayed(timeUp, Math.min(remainingSeconds, remainingMin * 60) * 1000L);
        }));
    }

    private void setStatus(String text) {
        statusView.setText(text);
    }

    /** Ends the call from this side. */
    void endCall() {
        // Mtc_CallTerm is sent only for a placed call. The local end then runs at once rather than
        // waiting for the SDK callback, and the later callback is dropped by the ended check.
        if (callId != MtcConstants.INVALIDID) {
            MtcCall.Mtc_CallTerm(callId, 1000, "");
        }
        onCallTerminatedWithReason(callId, 1000, null);
    }

    void endCallAfterPermissionDenied() {
        Toasts.showToast(this, R.string.Permission_microphone);
        endCall();
    }

    /** Once the call is charged, the credit shown in the app is fetched again. */
    static void onOutCallCharged() {
        CreditManager.fetchCredit();
    }

    private void finishCall() {
        // ended blocks callbacks that arrive late, and clearing handler posts cancels both timeUp
        // and any pending finish.
        ended = true;
        callActive = false;
        handler.removeCallbacksAndMessages(null);
        // Another screen may have taken over as listener; only this activity's own registration is
        // cleared.
        if (CallDelegate.getCallListener() == this) {
            CallDelegate.setCallListener(null);
        }
        FloatWindowService.stop(this);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission is read again rather than taken from grantResults, so the request code is not
        // checked.
        if (PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            queryLength();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.Permission_microphone)
                    .setPositiveButton(R.string.OK, MinCallActivityCancelListener.create(this))
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onCallOutgoing(int id) {
        // the call has left this side
        if (id == callId) {
            setStatus(getString(R.string.Calling));
        }
    }

    @Override
    public void onCallAlert(int id, int alertType) {
        if (id == callId) {
            setStatus(getString(R.string.Ringing));
        }
    }

    @Override
    public void onCallConnecting(int id) {
        if (id == callId) {
            setStatus(getString(R.string.Connecting));
        }
    }

    @Override
    public void onCallTalking(int id) {
        // talking
        if (id != callId) {
            return;
        }
        setStatus("");
        // The timer and the float window share one base, so both show the same elapsed time.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        FloatWindowService.setStartTime(timer.getBase());
        FloatWindowService.setCallState(7, false);
        ProximityLock.acquire();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // Audio runs at 16000 Hz, one channel. Because of the short-circuit, output is not started
        // if input fails. A failure is only logged, and the call goes on.
        if (ZmfAudio.inputStart("mic", 16000, 1, 0, 0) != 0 || ZmfAudio.outputStart("STREAM_VOICE_CALL", 16000, 1) != 0) {
            Analytics2.logCallAudioStartFailed(this, "minCall");
        }
    }

    @Override
    public void onCallTerminatedWithReason(int id, int reason, String description) {
        // Reports for another id, or a second report after the end, do nothing.
        if (ended || id != callId) {
            return;
        }
        ended = true;
        // Resetting callId makes the id check reject later callbacks for the old call.
        callId = MtcConstants.INVALIDID;
        timer.stop();
        ZmfAudio.inputStopAll();
        ZmfAudio.outputStopAll();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        ProximityLock.release();
        // callUUID is set only once startOutCall ran. An end during queryLength has nothing to
        // report.
        if (callUUID != null) {
            PremiumManager.endOutCall(System.currentTimeMillis(), callUUID, MinCallActivityCallback.getInstance());
        }
        // 1000 is the reason this class passes when it ends the call itself; any other reason
        // shows the state text plus the description.
        setStatus(reason == 1000 ? getString(R.string.Call_ended)
                : CallDelegate.getCallStateText(this, 0, false, false) + " " + (description == null ? "" : description));
        findViewById(R.id.min_call_end).setEnabled(false);
        // The time limit is removed. The status stays on screen for 2 s before finishCall.
        handler.removeCallbacks(timeUp);
        handler.postDelayed(this::finishCall, 2000);
    }

    @Override
    public void onCallNetworkChanged(int id, boolean isVideo, boolean isSend, int networkStatus) {
        if (id == callId && !ended) {
            // A networkStatus of -2 or lower shows the checking message; -1 or higher clears the
            // status.
            setStatus(networkStatus <= -2 ? getString(R.string.Checking_best_connection) : "");
        }
    }

    @Override
    public void onCallMessage(int id, String body) {
    }

    @Override
    public void onCallVideoStatusChanged(int id, int status) {
    }

    @Override
    public void onCallDataChanged(int id, String name, String value) {
    }

    @Override
    public void onCallFileAvailable(int id, String name, String path) {
    }

    @Override
    public void onAddVideoRequest(int id) {
    }

    @Override
    public void onAddVideoOk(int id) {
    }

    @Override
    public void onVideoRemoved(int id) {
    }

    @Override
    public void refreshCallScreen() {
    }

    @Override
    public void onInCallStarted() {
        // The mic is muted while the other call runs; onInCallEnded below restores the user's own
        // mute choice.
        MtcCall.Mtc_CallSetMicMute(callId, true);
    }

    @Override
    public void onInCallEnded() {
        MtcCall.Mtc_CallSetMicMute(callId, muted);
    }

    /** Not the one-to-one call screen: CallDelegate sends new calls elsewhere. */
    @Override
    public boolean isCallActivityShowing() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatWindowService.dismiss(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen during a live call shows the float window for this call id. A
        // finishing activity gets none.
        if (callActive && !ended && !isFinishing()) {
            FloatWindowService.setRemoteCall(callId);
            FloatWindowService.show(this, true);
        }
    }

    @Override
    public void onBackPressed() {
        if (ended) {
            super.onBackPressed();
        } else {
            // Back during a call only moves the task to the background, because destroying the
            // activity would end the call in onDestroy.
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The owner ends a still-running call and releases the flag, even when the activity is
        // destroyed without finishCall.
        if (ownsCall) {
            if (!ended) {
                endCall();
            }
            callActive = false;
        }
        handler.removeCallbacksAndMessages(null);
        if (CallDelegate.getCallListener() == this) {
            CallDelegate.setCallListener(null);
        }
        super.onDestroy();
    }
}
