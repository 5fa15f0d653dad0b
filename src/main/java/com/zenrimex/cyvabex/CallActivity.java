/*
 * Runs one one-to-one call on screen, from placing or ringing through talking to the ended state.
 * handleIntent turns each launch intent into placeCall, receiveCall, a waiting-call dialog or a
 * confirmation to replace the running call. The engine's callbacks through CallDelegate then move
 * callState2 forward, and the panel, status text, video surfaces and floating window follow.
 * callId2 and callState2 are the state the handlers share: callId2 is MtcConstants.INVALIDID
 * whenever no call is up. onCallTerminatedWithReason tears media and layers down and schedules a
 * check three seconds later. Audio routes, tones, video, recording and immersive mode serve the
 * panel's buttons.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrimex.cyvabex.avatar.MediaItem;
import com.zenrimex.cyvabex.call.CallControlPanel2;
import com.zenrimex.cyvabex.call.CallLayerManager;
import com.zenrimex.cyvabex.call.DoodleLayer;
import com.zenrimex.cyvabex.call.GameLayer;
import com.zenrimex.cyvabex.call.ImageShareLayer;
import com.zenrimex.cyvabex.call2.CallCell;
import com.zenrimex.cyvabex.call2.CallInfo;
import com.zenrimex.cyvabex.call2.IncomingCallDialog;
import com.zenrimex.cyvabex.call2.NetworkQualityMonitor;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.call2.RatingDialogHelper;
import com.zenrimex.cyvabex.doodle.DoodleStorage;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.message.CallLogManager2;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.view.CallIncomingSlideView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcMedia;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfVideo;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.ProximityLock;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The one-to-one call screen. CallDelegate starts it for a call placed ("person", "video") or
 * received ("call_id"), and reports the call's progress to it as its CallListener. The control
 * panel, doodle, game and image-share layers sit over the video and report back through the
 * listener classes beside this one.
 */
public class CallActivity extends AppCompatActivity implements CallDelegate.CallListener {
    private static final String TAG = "CallActivity";
    /** Set by FloatWindowService and HandleUriActivity when the call comes back from the window. */
    public static final String EXTRA_FLOAT_WINDOW_CALL = "com.zenrimex.cyvabex.CallActivity.float_window_call";
    /**
     * Request codes for the member chooser and the image picker, told apart in onActivityResult.
     */
    private static final int REQ_ADD_MEMBERS = 6;
    private static final int REQ_PICK_IMAGE = 9001;
    private static final int REQ_PERMISSIONS = 1000;

    /** The call on screen, for logs: set while a call runs, cleared when it ends. */
    private static String currentCallInfo = "";

    /**
     * MtcConstants.INVALIDID when no call is up. Handlers compare incoming ids against it, and
     * onCallTerminatedWithReason sets it back when the call ends.
     */
    int callId2 = MtcConstants.INVALIDID;
    /**
     * The call's progress as CallDelegate.getCallStateText names it: 0 none or ended, 1 incoming,
     * 2 answering, 3 and 4 calling, 5 ringing, 6 connecting, 7 talking, 9 paused.
     */
    public int callState2;
    /**
     * Set when a call ends and cleared by placeCall and receiveCall. It stops the same end from
     * being handled twice and lets showCallText put the end reason in the centre.
     */
    boolean callEnded;
    /** Calls placed or received on this screen. */
    int callCount;
    /** True while the local video fills the screen and the peer's sits in the small window. */
    boolean showLocalVideo;
    /**
     * The camera startLocalVideo tries first; the other one is the fallback.
     */
    boolean useFrontCamera = true;
    /**
     * True from onPause to onResume; camera capture is not started while it holds.
     */
    boolean backgrounded;
    Person callInfo;
    Dialog callDialog;
    AudioManager audioManager;
    /**
     * Counts outputStart failures in startAudioIo; a failed input start is not counted.
     */
    int mOutputFailCount;
    /** The audio route in use: 0 earpiece, 1 speaker, 2 wired headset, 3 bluetooth. */
    int lastRoute;
    GestureDetector gestureDetector;

    SurfaceView localSurface;
    SurfaceView remoteSurface;
    View callErrorView;
    View rotateLayout;

    CallControlPanel2 audioController;
    CallLayerManager callController;
    DoodleLayer audioEventListener;
    GameLayer connectionListener;
    ImageShareLayer avatarSelector;
    final NetworkQualityMonitor networkMonitor = new NetworkQualityMonitor();

    /**
     * video says the call carries video, and cameraOn says this side captures. A video call
     * answered with the camera off has video true and cameraOn false.
     */
    private boolean video;
    private boolean cameraOn;
    /**
     * The user's own mute choice, kept apart from interrupted so that mute can be restored when a
     * cellular call ends.
     */
    private boolean muted;
    private boolean audioStarted;
    private boolean interrupted;
    private String scenario;
    /**
     * elapsedRealtime at which the call reached talking; 0 before that and after resetForNextCall.
     */
    private long connectedTime;
    private Dialog audioDialog;
    private Dialog moderatorDialog;
    private ToneGenerator toneGenerator;
    private MediaRecorder recorder;
    private File recordFile;
    private String recordType;
    /**
     * elapsedRealtime of the last record tap that was accepted, used for the one-second debounce.
     */
    private long lastVideoRecordClick;
    private final Handler handler = new Handler();
    /**
     * A single instance, so removeCallbacks can cancel a pending switch to immersive mode.
     */
    private final Runnable immersiveRunnable = this::enterImmersiveMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        gestureDetector = new GestureDetector(this, new CallGestureListener(this));
        callErrorView = findViewById(R.id.call_error);
        rotateLayout = findViewById(R.id.call_rotate_layout);
        rotateLayout.setOnClickListener(new RotateLayoutClickListener(this));
        findViewById(R.id.call_remote_container).setOnTouchListener(new CallTouchListener(this));
        findViewById(R.id.call_local_container).setOnClickListener(new PreviewClickListener(this));

        audioController = new CallControlPanel2(this);
        audioController.root = findViewById(R.id.call_control_panel);
        audioController.container = (ViewGroup) findViewById(R.id.call_root);
        bindControlPanel(audioController.root);
        audioController.listener = new CallControlEventListener(this);

        // The doodle and image-share layers share this container, while the game binds its own
        // view. All four, the panel included, go to CallLayerManager, through which this screen
        // shows and hides them.
        ViewGroup layers = (ViewGroup) findViewById(R.id.call_layer_container);
        audioEventListener = new DoodleLayer(this);
        audioEventListener.container = layers;
        audioEventListener.panel = (ViewGroup) findViewById(R.id.call_doodle_panel);
        audioEventListener.mode = 1;
        audioEventListener.eventListener = new DoodleEventListener(this);
        connectionListener = new GameLayer(this);
        connectionListener.bindViews((ViewGroup) findViewById(R.id.call_game));
        connectionListener.listener = new GameEventListener(this);
        avatarSelector = new ImageShareLayer(this);
        avatarSelector.container = layers;
        avatarSelector.listener = new ImageShareEventListener(this);
        callController = new CallLayerManager(audioController, avatarSelector, audioEventListener, connectionListener);

        // Registered before handleIntent, so callbacks for a call started there reach this screen.
        CallDelegate.setCallListener(this);
        handleIntent(getIntent());
    }

    /** The panel's views: the panel only uses them, the screen that holds them binds them. */
    private void bindControlPanel(View root) {
        // Every id looked up here must exist. button calls setOnClickListener on its result, and
        // contactList and slideView are used at the end of this method, so a missing id fails with
        // a NullPointerException during onCreate.
        CallControlPanel2.CallViews v = audioController.views;
        v.appContext = getApplicationContext();
        v.topContainer = root.findViewById(R.id.call_top_container);
        v.sideRow = root.findViewById(R.id.call_side_row);
        v.callTimer = (android.widget.Chronometer) root.findViewById(R.id.call_timer);
        v.statusText = (TextView) root.findViewById(R.id.call_status_text);
        v.statusRow = root.findViewById(R.id.call_status_row);
        v.hd265Panel = root.findViewById(R.id.call_hd265_panel);
        v.hd265Indicator = root.findViewById(R.id.call_hd265_indicator);
        v.hdHint = root.findViewById(R.id.call_hd_hint);
        v.recordHint = root.findViewById(R.id.call_record_hint);
        v.extraHint = root.findViewById(R.id.call_extra_hint);
        v.infoPanel = root.findViewById(R.id.call_info_panel);
        v.timerRow = root.findViewById(R.id.call_timer_row);
        v.timerLabel = (TextView) root.findViewById(R.id.call_timer_label);
        v.hintLabel = (TextView) root.findViewById(R.id.call_hint_label);
        v.hintText = (TextView) root.findViewById(R.id.call_hint_text);
        v.callLabel = (TextView) root.findViewById(R.id.call_call_label);
        v.contactList = (android.widget.ListView) root.findViewById(R.id.call_contact_list);
        v.previewContainer = root.findViewById(R.id.call_preview_container);
        v.localCameraView = root.findViewById(R.id.call_local_camera);
        v.cameraOffView = root.findViewById(R.id.call_camera_off_view);
        v.videoPanel = root.findViewById(R.id.call_video_panel);
        v.overlayHint = root.findViewById(R.id.call_overlay_hint);
        v.fadeView = root.findViewById(R.id.call_fade_view);
        v.leftPanel = root.findViewById(R.id.call_left_panel);
        v.rightPanel = root.findViewById(R.id.call_right_panel);
        v.rightPanelSecondary = root.findViewById(R.id.call_right_panel_secondary);
        v.rotateViewA = root.findViewById(R.id.call_rotate_view_a);
        v.rotateViewB = root.findViewById(R.id.call_rotate_view_b);
        v.mainPanel = root.findViewById(R.id.call_main_panel);
        v.menuPanel = root.findViewById(R.id.call_menu_panel);
        v.controlsContainer = root.findViewById(R.id.call_controls_container);
        v.advancedContainer = root.findViewById(R.id.call_advanced_container);
        v.advancedRow = root.findViewById(R.id.call_advanced_row);
        v.doodleButton = button(root, R.id.call_button_doodle_switch);
        v.hd265Button = button(root, R.id.call_button_hd265);
        v.recordVideoButton = button(root, R.id.call_button_record_video);
        v.imageShareButton = button(root, R.id.call_button_image_share);
        v.gameButton = button(root, R.id.call_button_game_switch);
        v.nightVisionButton = button(root, R.id.call_button_night_vision);
        v.liveVideoButton = button(root, R.id.call_button_live_video);
        v.recordVoiceButton = button(root, R.id.call_button_record_voice);
        v.advancedMoreButton = button(root, R.id.call_button_advanced_more);
        v.doodleLabel = (TextView) root.findViewById(R.id.call_doodle_label);
        v.recordLabel = (TextView) root.findViewById(R.id.call_record_label);
        v.voiceRow = root.findViewById(R.id.call_voice_row);
        v.messageButtonAlt = button(root, R.id.call_button_im_large);
        v.inviteButton = button(root, R.id.call_button_invite);
        v.inviteLabel = (TextView) root.findViewById(R.id.call_invite_label);
        v.primaryControls = root.findViewById(R.id.call_primary_controls);
        v.cameraOffButton = button(root, R.id.call_button_camera_off);
        v.cameraOnButton = button(root, R.id.call_button_camera_on);
        v.switchCameraButton = button(root, R.id.conference_call_button_switch_front_rear);
        v.switchToVoiceButton = button(root, R.id.call_button_switch_to_voice);
        v.minimizeButton = button(root, R.id.call_button_minimize);
        v.addCallButton = button(root, R.id.call_button_add_call);
        v.cameraLabel = (TextView) root.findViewById(R.id.call_camera_label);
        v.addLabel = (TextView) root.findViewById(R.id.call_add_label);
        v.audioBar = root.findViewById(R.id.call_audio_bar);
        v.audioLabel = (TextView) root.findViewById(R.id.call_audio_label);
        v.connectedBar = root.findViewById(R.id.call_connected_bar);
        v.connectingView = root.findViewById(R.id.call_connecting_view);
        v.pager = (com.cyvabex.view.TwoStateScrollViewPager) root.findViewById(R.id.call_pager);
        v.pageIndicator = (com.cyvabex.view.CirclePageIndicator) root.findViewById(R.id.call_page_indicator);
        v.cameraToggle = root.findViewById(R.id.call_camera_toggle);
        v.frontRearButton = button(root, R.id.call_button_switch_front_rear);
        v.switchLabel = (TextView) root.findViewById(R.id.call_switch_label);
        v.bottomBar = root.findViewById(R.id.call_bottom_bar);
        v.buttonRowLeft = root.findViewById(R.id.call_button_row_left);
        v.muteButton = button(root, R.id.call_button_mute);
        v.muteLabel = (TextView) root.findViewById(R.id.call_mute_label);
        v.endButtonRow = root.findViewById(R.id.call_end_button_row);
        v.endButton = button(root, R.id.call_button_end);
        v.endLabel = (TextView) root.findViewById(R.id.call_end_label);
        v.buttonRowRight = root.findViewById(R.id.call_button_row_right);
        v.speakerButton = button(root, R.id.call_button_audio);
        v.speakerLabel = (TextView) root.findViewById(R.id.call_speaker_label);
        v.messageButton = button(root, R.id.call_button_im);
        v.redialPanel = root.findViewById(R.id.call_redial_panel);
        v.redialButton = button(root, R.id.call_button_redial);
        v.redialLabel = (TextView) root.findViewById(R.id.call_redial_label);
        v.endNormalButton = button(root, R.id.call_button_cancel);
        v.endLabel2 = (TextView) root.findViewById(R.id.call_end_label2);
        v.phoneButton = button(root, R.id.call_button_call_phone_offline);
        v.phoneVideoButton = button(root, R.id.call_button_call_phone_video);
        v.phoneVoiceButton = button(root, R.id.call_button_call_phone_voice);
        v.phoneLabel = (TextView) root.findViewById(R.id.call_phone_label);
        v.secondaryPanel = root.findViewById(R.id.call_secondary_panel);
        v.declineTextButton = button(root, R.id.call_button_text_decline);
        v.declineLabel = (TextView) root.findViewById(R.id.call_decline_label);
        v.addCallSecondary = button(root, R.id.conference_call_button_add_call);
        v.cameraOffSecondary = button(root, R.id.conference_call_button_camera_off);
        v.advancedPanel = root.findViewById(R.id.call_advanced_panel);
        v.voiceHint = root.findViewById(R.id.call_voice_hint);
        v.bottomHint = root.findViewById(R.id.call_bottom_hint);
        v.extraRow = root.findViewById(R.id.call_extra_row);
        v.callerView = root.findViewById(R.id.call_caller_view);
        v.slideHint = root.findViewById(R.id.call_slide_hint);
        v.slideView = (CallIncomingSlideView) root.findViewById(R.id.call_incoming_slide);
        v.listAdapter = new CallListAdapter(this);
        v.contactList.setAdapter(v.listAdapter);
        root.findViewById(R.id.call_name).setOnClickListener(audioController);
        root.findViewById(R.id.call_statistic).setOnClickListener(audioController);
        // The slide gestures call the same answer and decline methods of audioController that its
        // buttons lead to.
        v.slideView.setCallback(new CallIncomingSlideView.Callback() {
            @Override
            public void answerAudio() {
                audioController.onAnswer();
            }

            @Override
            public void answerVideo() {
                audioController.onAnswerVideo();
            }

            @Override
            public void answerCameraOff() {
                audioController.onAnswerCameraOff();
            }

            @Override
            public void decline() {
                audioController.onDecline();
            }
        });
    }

    /**
     * Casts to CircleButton, so every id passed must be one; each button reports its clicks to
     * audioController.
     */
    private com.cyvabex.view.CircleButton button(View root, int id) {
        com.cyvabex.view.CircleButton button = (com.cyvabex.view.CircleButton) root.findViewById(id);
        button.setOnClickListener(audioController);
        return button;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, since offerCallChoice reads the video flag from
        // getIntent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_FLOAT_WINDOW_CALL, false) || intent.getBooleanExtra("new_logs_intent", false)) {
            // back from the floating window or a notification: the call goes on here
            FloatWindowService.dismiss(this);
            return;
        }
        // Branch order matters. A call_type with a person starts a call or asks to replace one; a
        // call_id is an incoming call; a person alone places a call. An intent with none of these
        // closes the screen only when no call is up.
        Person person = intent.getParcelableExtra("person");
        if (intent.hasExtra("call_type") && person != null) {
            offerCallChoice(intent.getIntExtra("call_type", 0), person, (ArrayList) intent.getSerializableExtra("members"));
        } else if (intent.hasExtra("call_id")) {
            int callId = intent.getIntExtra("call_id", MtcConstants.INVALIDID);
            // Only a different call_id while a call is up becomes a waiting call. The same id, or
            // any id with no call up, goes to receiveCall.
            if (callId2 != MtcConstants.INVALIDID && callId != callId2) {
                // a second call waits while this one runs
                IncomingCallDialog.showIncomingCall(this, callId, Person.create(MtcCall.Mtc_CallGetPeerUri(callId),
                        MtcCallExt.Mtc_CallGetPeerUid(callId), MtcCall.Mtc_CallGetPeerDisplayName(callId)));
            } else {
                receiveCall(callId, intent.getBooleanExtra("video", false));
            }
        } else if (person != null) {
            scenario = intent.getStringExtra("scenario");
            placeCall(person, intent.getBooleanExtra("video", false));
        } else if (callId2 == MtcConstants.INVALIDID) {
            finish();
        }
    }

    /**
     * Another call asked for while this one runs: once confirmed, this call ends and the new one
     * starts (call_type 0 and 1 a direct call, 2 a group call).
     */
    private void offerCallChoice(int callType, Person person, ArrayList members) {
        // With no call up, the new call starts without asking. Type 2 goes through
        // ContactChoiceClickListener's click handler with no dialog; any other type becomes a
        // direct call using the intent's video flag.
        if (callId2 == MtcConstants.INVALIDID) {
            if (callType == 2) {
                new ContactChoiceClickListener(this, 2, person, members).onClick(null, 0);
            } else {
                placeCall(person, getIntent().getBooleanExtra("video", false));
            }
            return;
        }
        // Built before the dialog, so the OK handler can end the current call with reason 1000
        // first and start the new one after.
        final ContactChoiceClickListener start = new ContactChoiceClickListener(this, callType == 2 ? 2 : 1, person, members);
        new AlertDialog.Builder(this)
                .setTitle(person.displayName)
                .setMessage(R.string.End_and_answer)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    terminateCall(callId2, 1000, "");
                    start.onClick(dialog, which);
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    private void placeCall(Person person, boolean withVideo) {
        callInfo = person;
        video = withVideo;
        cameraOn = withVideo;
        callEnded = false;
        callCount++;
        // The permission is only requested; the call goes ahead. onRequestPermissionsResult shows
        // the microphone dialog if it is refused while a call is up.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            PermissionHelper.requestMicrophone(this);
        }
        JSONObject userData = new JSONObject();
        try {
            // The same 3 for video or 1 for voice is passed to CallInfo.register below. A JSON
            // failure only leaves fields out of the user data.
            userData.put("call_type_key", withVideo ? 3 : 1);
            userData.put("call_time_key", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URI is used when it is non-empty; otherwise the uid is the target.
        String target = !TextUtils.isEmpty(person.uri) ? person.uri : person.uid;
        callId2 = MtcCall.Mtc_Call(target, 0, withVideo, userData.toString());
        currentCallInfo = " call:" + callId2 + " peer:" + target + " video:" + withVideo;
        DebugLog.info(TAG, "placeCall" + currentCallInfo);
        // A failed placement never becomes a call: callId2 holds INVALIDID and the state is 0. The
        // screen shows the reason, plays the error tone and schedules the 3-second check.
        if (callId2 == MtcConstants.INVALIDID) {
            callState2 = 0;
            showCallText(getString(R.string.Temporarily_unavailable));
            playErrorTone();
            finishLater();
            return;
        }
        CallInfo.register(callId2, withVideo ? 3 : 1);
        CallLogManager2.getInstance().addNewCall(callId2, person, false);
        // The state is set before bindLayers, which reads callState2 to mark the layers as not
        // incoming.
        setCallState(3);
        audioController.callId = callId2;
        audioController.setCallStatus(withVideo ? 0 : 3);
        audioController.setEndButtonsVisible(true);
        audioController.views.slideView.setVisibility(View.GONE);
        bindLayers();
        updateVideoViews();
        updateScreenFlags();
    }

    private void receiveCall(int callId, boolean withVideo) {
        // An unusable id or a peer with no URI leaves a running call alone, and closes the screen
        // only when no call is up.
        if (callId == MtcConstants.INVALIDID || MtcCall.Mtc_CallGetPeerUri(callId) == null) {
            if (callId2 == MtcConstants.INVALIDID) {
                finish();
            }
            return;
        }
        callId2 = callId;
        video = withVideo;
        cameraOn = withVideo;
        callEnded = false;
        callCount++;
        callInfo = Person.create(MtcCall.Mtc_CallGetPeerUri(callId), MtcCallExt.Mtc_CallGetPeerUid(callId),
                MtcCall.Mtc_CallGetPeerDisplayName(callId));
        currentCallInfo = " call:" + callId + " peer:" + callInfo.uri + " video:" + withVideo;
        DebugLog.info(TAG, "receiveCall" + currentCallInfo);
        // State 1 must be set before bindLayers so the image-share and game layers are marked
        // incoming.
        setCallState(1);
        audioController.callId = callId;
        audioController.setCallStatus(withVideo ? 0 : 3);
        audioController.hideAllControls();
        audioController.views.slideView.setVideo(withVideo);
        audioController.views.slideView.setVisibility(View.VISIBLE);
        bindLayers();
        updateVideoViews();
        updateScreenFlags();
        toneGenerator();
        // The ring plays only in normal ringer mode. Started without a duration, it lasts until
        // stopTones. If the ToneGenerator could not be created, there is no ring.
        if (toneGenerator != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        }
    }

    /**
     * Hands the current call's id and peer to the doodle, image-share and game layers and shows
     * the peer's name. callInfo must already be set, which placeCall and receiveCall do first.
     */
    private void bindLayers() {
        audioEventListener.callId = callId2;
        audioEventListener.userUid = callInfo.uid;
        audioEventListener.userName = callInfo.displayName;
        avatarSelector.sessionId = callId2;
        avatarSelector.incomingSession = callState2 == 1;
        connectionListener.sessionId = callId2;
        connectionListener.peerUid = callInfo.uid;
        connectionListener.incoming = callState2 == 1;
        ((TextView) findViewById(R.id.call_name)).setText(callInfo.displayName);
    }

    private void setCallState(int state) {
        callState2 = state;
        // Talking clears the status line. Any other state with empty text keeps the last text
        // shown. The floating window gets every state.
        String text = CallDelegate.getCallStateText(this, state, video, false);
        if (state == 7) {
            showCallText("");
        } else if (!TextUtils.isEmpty(text)) {
            showCallText(text);
        }
        FloatWindowService.setCallState(state, isVideoEnabled());
    }

    private void showCallText(String text) {
        // The second argument is true for states 2 through 6, answering to connecting, and false
        // otherwise.
        audioController.updateStatusText(text, callState2 >= 2 && callState2 <= 6);
        // the middle of the screen tells only why a call ended
        ((TextView) callErrorView).setText(callEnded ? text : "");
    }

    // MARK: - answering and ending

    /** Answers the ringing call; mode 2 answers a video call with the camera off. */
    void answerCall(int mode) {
        // Only a ringing call (state 1) can be answered, so taps after the answer do nothing.
        if (callState2 != 1) {
            return;
        }
        stopTones();
        if (!PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            PermissionHelper.requestMicrophone(this);
        }
        // A video call answered with mode 2 gets cameraOn false and status 2. Mode 0 or the -1
        // from attachCall leaves the camera on with status 0. A voice call gets status 3 whatever
        // the mode.
        cameraOn = video && mode != 2;
        audioController.views.slideView.setVisibility(View.GONE);
        audioController.setEndButtonsVisible(true);
        audioController.setCallStatus(video ? (cameraOn ? 0 : 2) : 3);
        // If the engine refuses the answer, the call is ended with reason 1000 and goes through
        // the normal end path.
        if (MtcCall.Mtc_CallAnswer(callId2, 0, video) != MtcConstants.ZOK) {
            terminateCall(callId2, 1000, "");
            return;
        }
        setCallState(2);
        updateVideoViews();
    }

    void declineCallFromDialog() {
        // Only silences the ring and closes callDialog; the call itself is not ended here.
        stopTones();
        if (callDialog != null) {
            callDialog.dismiss();
            callDialog = null;
        }
    }

    /** Ends the call with the engine and leaves the screen showing why. */
    void terminateCall(int callId, int reason, String description) {
        if (callId != MtcConstants.INVALIDID) {
            MtcCall.Mtc_CallTerm(callId, reason, description);
        }
        // Only the call on screen updates the screen; ending another id, such as a waiting call,
        // reaches the engine alone. When the engine later reports the same end, callId2 is already
        // reset, so that report takes the early branch.
        if (callId == callId2) {
            onCallTerminatedWithReason(callId, reason, description);
        }
    }

    void endCallByUser() {
        // With no call up, for example during the 3 seconds after an end, the end button closes
        // the screen.
        if (callId2 == MtcConstants.INVALIDID) {
            finish();
            return;
        }
        terminateCall(callId2, 1000, "");
    }

    /** The text-decline: the call is declined and the peer gets the text chosen. */
    void rejectCallWithText() {
        final String[] texts = com.zenrimex.cyvabex.settings.DeclineResponsesActivity.getResponses(this).toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setItems(texts, (dialog, which) -> {
                    Person peer = callInfo;
                    // Reason 1002 from the ringing state makes endText show Call_ended. The chosen
                    // text then goes as a message to the peer held before the call ended.
                    terminateCall(callId2, 1002, texts[which]);
                    com.zenrimex.cyvabex.im.MessageManager.sendTextMessage(peer, texts[which]);
                })
                .show();
    }

    void redial() {
        if (callInfo != null) {
            // The peer is copied before resetForNextCall, which removes the check posted by
            // finishLater so it does not act on the new call.
            Person person = callInfo;
            resetForNextCall();
            placeCall(person, video);
        }
    }

    private void resetForNextCall() {
        // Removes every pending handler task, the finishLater check and the immersive switch
        // alike.
        handler.removeCallbacksAndMessages(null);
        audioController.resetTimer();
        audioController.showControls();
        connectedTime = 0;
        muted = false;
        interrupted = false;
    }

    public void hangup() {
        endCallByUser();
    }

    /** Stops the video of the call; the call goes on as voice. */
    void stopVideo() {
        // Unlike closeVideo, this drops video from the call itself: isVideoEnabled turns false and
        // the panel shows voice status 3.
        video = false;
        cameraOn = false;
        ZmfVideo.captureStopAll();
        audioController.setCallStatus(3);
        FloatWindowService.setCallState(callState2, false);
    }

    /** A waiting call taken in place of this one. */
    public void attachCall(int callId, boolean withVideo) {
        if (callId2 != MtcConstants.INVALIDID) {
            // Order matters: ending the current call posts finishLater, and resetForNextCall
            // removes that check before the waiting call is received. answerCall(-1) then answers
            // it, with the camera on for a video call.
            terminateCall(callId2, 1000, "");
        }
        resetForNextCall();
        receiveCall(callId, withVideo);
        answerCall(-1);
    }

    /** A waiting call declined. */
    public void setStatusText(int callId, String peerUri) {
        DebugLog.info(TAG, "decline waiting call " + callId + " " + peerUri);
        // The waiting call is ended in the engine with reason 1002. The screen stays as it is,
        // because terminateCall is not used.
        MtcCall.Mtc_CallTerm(callId, 1002, "");
    }

    /** A waiting call answered and joined to the calls of this screen. */
    public void answerConferenceCall(int callId, Person person) {
        // Every change CallCell reports refreshes the contact list and the layers. The call is
        // answered without video, and the contact list is shown.
        CallCell.receiveCall(callId, person, new CallCell.CallCellListener() {
            @Override
            public void onActiveCallChanged(CallCell newActive) {
                refreshCallScreen();
            }

            @Override
            public void onCallRemoved(CallCell callCell) {
                refreshCallScreen();
            }

            @Override
            public void onStateChanged() {
                refreshCallScreen();
            }

            @Override
            public void onCallListChanged() {
                refreshCallScreen();
            }
        });
        MtcCall.Mtc_CallAnswer(callId, 0, false);
        audioController.views.contactList.setVisibility(View.VISIBLE);
    }

    /** The next waiting call, shown once the one before it is gone. */
    public void onCallIncoming(int callId) {
        // Ignored while a call is up. Otherwise it goes through the same reset and receive path as
        // a fresh incoming call.
        if (callId2 == MtcConstants.INVALIDID) {
            resetForNextCall();
            receiveCall(callId, CallInfo.getOrCreate(callId).isDialing());
        }
    }

    // MARK: - CallDelegate.CallListener

    @Override
    public void onCallOutgoing(int callId) {
        // the call left this side: calling
        if (callId == callId2 && callState2 == 3) {
            // Only from state 3. A late report after alerting or connecting leaves the state
            // alone.
            setCallState(4);
        }
    }

    @Override
    public void onCallAlert(int callId, int alertType) {
        // States 3 to 5 accept it, so calling moves to ringing and a repeated alert restarts the
        // ringback. Connecting and talking ignore it.
        if (callId == callId2 && callState2 >= 3 && callState2 < 6) {
            setCallState(5);
            // The ringback plays until stopTones, which connecting, talking and the end path call.
            playRingbackTone();
        }
    }

    @Override
    public void onCallConnecting(int callId) {
        // connecting
        if (callId == callId2 && callState2 < 6) {
            // Any state below 6 moves to connecting, including 1 and 2 for an answered call, and
            // any ring or ringback stops.
            stopTones();
            setCallState(6);
        }
    }

    @Override
    public void onCallTalking(int callId) {
        // talking
        if (callId != callId2 || callState2 == 7) {
            // Stops a repeated talking report from resetting the timer.
            return;
        }
        stopTones();
        // One connectedTime is the base for the panel's timer and the floating window, so both
        // show the same duration.
        connectedTime = SystemClock.elapsedRealtime();
        setCallState(7);
        audioController.views.slideView.setVisibility(View.GONE);
        audioController.setCallState(isVideoEnabled() ? 1 : 2);
        audioController.setConnectedLayout(isVideoEnabled());
        audioController.setTimerBase(connectedTime);
        audioController.startTimer();
        FloatWindowService.setStartTime(connectedTime);
        FloatWindowService.setRemoteCall(callId);
        // The proximity lock is taken only for voice calls. The end path releases it.
        if (!isVideoEnabled()) {
            ProximityLock.acquire();
        }
        new AudioRestartTask(this, false).execute();
        networkMonitor.callId = callId;
        networkMonitor.sampleNetworkState();
        updateVideoViews();
        updateScreenFlags();
    }

    @Override
    public void onCallTerminatedWithReason(int callId, int reason, String description) {
        // Reports for other ids, or a second report of an end already handled, only close the
        // waiting-call dialog for that id.
        if (callId != callId2 || callEnded) {
            IncomingCallDialog.dismissCall(callId);
            return;
        }
        DebugLog.info(TAG, "terminated " + reason + " " + description + currentCallInfo);
        // Set before showCallText below, so the end reason also shows in the centre of the screen.
        callEnded = true;
        // Kept because callState2 is cleared next, while the redial text and endText depend on the
        // state the call ended from.
        int oldState = callState2;
        callId2 = MtcConstants.INVALIDID;
        callState2 = 0;
        currentCallInfo = "";
        stopTones();
        stopVoiceRecord();
        stopAudioIo();
        networkMonitor.monitorHandler.removeMessages(1);
        ZmfVideo.captureStopAll();
        ProximityLock.release();
        audioEventListener.destroy();
        avatarSelector.release();
        connectionListener.release();
        callController.hideLayer(audioEventListener);
        callController.hideLayer(avatarSelector);
        callController.hideLayer(connectionListener);
        FloatWindowService.setCallState(12, false);
        FloatWindowService.dismiss(this);
        audioController.hideAllControls();
        audioController.views.slideView.setVisibility(View.GONE);
        audioController.setRedialText(oldState == 1);
        audioController.setCallState(3);
        showCallText(endText(reason, description, oldState));
        updateVideoViews();
        updateScreenFlags();
        // Only an end with reason 1000 from talking skips the error tone. In that case the rating
        // dialog may be enabled instead.
        if (reason != 1000 || oldState != 7) {
            playErrorTone();
        } else if (RatingDialogHelper.isRatingDue(this)) {
            RatingDialogHelper.setRatingDialogEnabled(true);
        }
        // The screen stays for 3 seconds with the redial panel. A redial or a new call in that
        // time removes the check through resetForNextCall.
        finishLater();
    }

    private String endText(int reason, String description, int oldState) {
        // Examples: 1002 from ringing (state 1) gives Call_ended. 1002 from calling with an empty
        // description or "User Terminate" gives Busy; any other description is shown as is. 1100
        // from states 3 to 5 gives No_answer, and from 6 or 7 Temporarily_unavailable. Unknown
        // reasons give Call_ended.
        switch (reason) {
            case 1001:
            case 1002:
                return oldState == 1 ? getString(R.string.Call_ended)
                        : !TextUtils.isEmpty(description) && !"User Terminate".equals(description) ? description : getString(R.string.Busy);
            case 1100:
                return getString(oldState >= 3 && oldState < 6 ? R.string.No_answer : R.string.Temporarily_unavailable);
            case 1101:
                return getString(R.string.Offline);
            case 1102:
                return getString(R.string.app_label_hasnot_been_installed, com.cyvabex.ui.LoginManager.getAppLabel());
            default:
                return getString(R.string.Call_ended);
        }
    }

    private void finishLater() {
        handler.postDelayed(new HangupCheckRunnable(this, true), 3000);
    }

    @Override
    public void onCallNetworkChanged(int callId, boolean isVideo, boolean isSend, int networkStatus) {
        // Only while talking and not interrupted, so the cellular-call text is not overwritten. A
        // status of -2 or below shows the checking text, and anything higher clears it.
        if (callId == callId2 && callState2 == 7 && !interrupted) {
            showCallText(networkStatus <= -2 ? getString(R.string.Checking_best_connection) : "");
        }
    }

    @Override
    public void onCallMessage(int callId, String body) {
        if (callId == callId2 && !TextUtils.isEmpty(body)) {
            Toasts.showToast(this, body);
        }
    }

    @Override
    public void onCallVideoStatusChanged(int callId, int status) {
        if (callId == callId2) {
            updateVideoViews();
        }
    }

    /** Stream data from the peer goes to the first layer that takes it. */
    @Override
    public void onCallDataChanged(int callId, String name, String value) {
        if (callId != callId2) {
            return;
        }
        // The checks run in order and the first match wins. The doodle layer and then the panel
        // are reached only when none of the game or image-share cases apply.
        if ("game_invitation".equals(name)) {
            connectionListener.sendEvent("invitation", value);
        } else if (connectionListener.isShowing() && name.equals(connectionListener.gameController.prefs.getString("remote_key"))) {
            connectionListener.gameController.onText(value);
        } else if (("start_image_share".equals(name) || "sync_start_key".equals(name) && "sync_image_share".equals(value))
                && !avatarSelector.isShowing()) {
            // Reached for start_image_share, or for sync_start_key with the value
            // sync_image_share, and only while image share is hidden. The parentheses make the
            // hidden check cover both cases, since && binds tighter than ||.
            avatarSelector.peerInitiated = true;
            avatarSelector.sendEvent("request_show");
        } else if ("sync_stop_key".equals(name) && connectionListener.isShowing()
                && TextUtils.equals(value, connectionListener.gameController.prefs.getString("sync_value"))) {
            // A stop for the game is honoured only while the game shows and the value matches its
            // sync_value; otherwise the next cases are tried.
            connectionListener.sendEvent("request_hide");
        } else if ("sync_stop_key".equals(name) && "sync_image_share".equals(value)) {
            avatarSelector.sendEvent("request_hide");
        } else if (!audioEventListener.handleStreamData(callId, name, value)) {
            audioController.handleRemoteEvent(callId, name, value);
        }
    }

    @Override
    public void onCallFileAvailable(int callId, String name, String path) {
        if (callId == callId2 && !TextUtils.isEmpty(path)) {
            // A received file opens image share as started by the peer, and the layer shows the
            // image decoded from that path.
            avatarSelector.peerInitiated = true;
            callController.showLayer(avatarSelector);
            avatarSelector.imageShareView.setImageBitmap(android.graphics.BitmapFactory.decodeFile(path));
        }
    }

    /** The peer asks to add video: it is taken when this side has a camera permission. */
    @Override
    public void onAddVideoRequest(int callId) {
        // Without the permissions the request is ignored here, and video stays off.
        if (callId == callId2 && PermissionHelper.hasPermissions(this, true)) {
            video = true;
            openVideo();
        }
    }

    @Override
    public void onAddVideoOk(int callId) {
        if (callId == callId2) {
            video = true;
            updateVideoViews();
        }
    }

    @Override
    public void onVideoRemoved(int callId) {
        if (callId == callId2) {
            // stopVideo clears video first, so updateVideoViews then removes the surfaces.
            stopVideo();
            updateVideoViews();
        }
    }

    @Override
    public void refreshCallScreen() {
        audioController.views.listAdapter.notifyDataSetChanged();
        refreshCallLayers();
    }

    @Override
    public void onInCallStarted() {
        // a cellular call takes the audio: the peer hears nothing until it ends
        interrupted = true;
        // interrupted is set even outside talking, and onAudioRestarted mutes the call while it
        // holds.
        if (callState2 == 7) {
            MtcCall.Mtc_CallSetMicMute(callId2, true);
            showCallText(getString(R.string.Interrupted_by_regular_phone_call_description));
        }
    }

    @Override
    public void onInCallEnded() {
        interrupted = false;
        if (callState2 == 7) {
            // Restores the user's own mute choice rather than unmuting outright.
            MtcCall.Mtc_CallSetMicMute(callId2, muted);
            showCallText("");
            new AudioRestartTask(this, true).execute();
        }
    }

    @Override
    public boolean isCallActivityShowing() {
        // True for any state of a call that is up, ringing included; isCallActive below also needs
        // talking.
        return !isFinishing() && callId2 != MtcConstants.INVALIDID;
    }

    boolean isCallActive() {
        return !isFinishing() && callId2 != MtcConstants.INVALIDID && callState2 == 7;
    }

    /** The call on screen, for diagnostics; empty when there is none. */
    static String getCallInfo() {
        return currentCallInfo;
    }

    /** Logs why the screen goes and returns the peer's URI, empty when there is none. */
    String getIntentUri(String reason) {
        String uri = callInfo == null ? "" : callInfo.uri;
        DebugLog.info(TAG, reason + " " + uri);
        return uri;
    }

    String getCallType() {
        return isVideoEnabled() ? "video" : "voice";
    }

    public boolean isVideoEnabled() {
        return video;
    }

    // MARK: - audio

    int getAudioDevice() {
        // The input device follows a headset (2) or bluetooth (3). Speaker (1) and earpiece (0)
        // both use device 0.
        return lastRoute == 2 || lastRoute == 3 ? lastRoute : 0;
    }

    int getAudioOutput() {
        return lastRoute;
    }

    boolean isAudioStarted() {
        return audioStarted;
    }

    /** Starts microphone and loudspeaker for the route; returns 0 or the first failing code. */
    int startAudioIo(int device, int output) {
        // Bluetooth input for device 3 and the mic otherwise. Output starts only if input started,
        // on STREAM_MUSIC for output 1 and STREAM_VOICE_CALL otherwise. The first non-zero code is
        // returned.
        int ret = ZmfAudio.inputStart(device == 3 ? "bluetooth" : "mic", 16000, 1, 0, 0);
        if (ret == 0) {
            ret = ZmfAudio.outputStart(output == 1 ? "STREAM_MUSIC" : "STREAM_VOICE_CALL", 16000, 1);
            if (ret != 0) {
                mOutputFailCount++;
            }
        }
        // Turns true on success and stays true through later failures until stopAudioIo.
        audioStarted |= ret == 0;
        return ret;
    }

    private void stopAudioIo() {
        ZmfAudio.inputStopAll();
        ZmfAudio.outputStopAll();
        audioStarted = false;
        // Also resets speakerphone and the audio mode to normal, undoing onAudioRestarted.
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    void onAudioRestarted(boolean restart) {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // Route 0 (earpiece, also the initial value) gives way to the speaker on a video call;
        // speaker, headset or bluetooth is kept. The mic is then muted when the user muted or a
        // cellular call is going on.
        applyAudioMode(lastRoute != 0 ? lastRoute : (isVideoEnabled() ? 1 : 0));
        MtcCall.Mtc_CallSetMicMute(callId2, muted || interrupted);
    }

    void showMicrophoneErrorDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.Permission_microphone)
                .setPositiveButton(R.string.OK, CallActivityClickListener.create(this))
                .setCancelable(false)
                .show();
    }

    /** The microphone cannot start: the call ends. */
    void onMicrophoneErrorConfirmed() {
        endCallByUser();
    }

    /** Speaker and earpiece only: a tap toggles; with a headset or bluetooth a list is offered. */
    void showAudioDialog() {
        int[] routes = availableRoutes();
        if (routes.length <= 2) {
            // Two routes means [0, 1], so a tap toggles between earpiece and speaker without a
            // dialog.
            applyAudioMode(lastRoute == 1 ? routes[0] : 1);
            return;
        }
        AudioRouteAdapter adapter = new AudioRouteAdapter(this, routes);
        audioDialog = new AlertDialog.Builder(this)
                .setAdapter(adapter, new AudioRouteClickListener(this, adapter))
                .setNegativeButton(R.string.Cancel, new AudioRouteClickListener(this, adapter))
                .show();
    }

    private int[] availableRoutes() {
        boolean headset = audioManager.isWiredHeadsetOn();
        boolean bluetooth = audioManager.isBluetoothScoAvailableOffCall() && audioManager.isBluetoothA2dpOn();
        // Examples: no headset or bluetooth gives [0, 1]; a headset gives [2, 1, 0]; bluetooth
        // alone gives [0, 1, 3]; both give [2, 1, 0, 3]. The array order is the dialog's list
        // order.
        int[] routes = new int[2 + (headset ? 1 : 0) + (bluetooth ? 1 : 0)];
        int i = 0;
        routes[i++] = headset ? 2 : 0;
        routes[i++] = 1;
        if (headset) {
            routes[i++] = 0;
        }
        if (bluetooth) {
            routes[i] = 3;
        }
        return routes;
    }

    void cancelAudioMode() {
        if (audioDialog != null) {
            audioDialog.dismiss();
            audioDialog = null;
        }
    }

    void applyAudioMode(int route) {
        lastRoute = route;
        // Bluetooth SCO is started for route 3. Any other route stops SCO only when it is on.
        // Speakerphone is on for route 1 alone.
        if (route == 3) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(route == 1);
        audioController.setSpeakerSelected(route == 1);
    }

    void toggleMuteWithScheduleImmersive() {
        // Reads the panel's mute state and applies it to both the call and the media engine, then
        // restarts the immersive countdown.
        muted = audioController.isMuted();
        MtcCall.Mtc_CallSetMicMute(callId2, muted);
        MtcMedia.Mtc_MediaSetMicMute(muted);
        scheduleImmersive();
    }

    private void toneGenerator() {
        if (toneGenerator == null) {
            // Created once, on first use. The constructor throws RuntimeException when the
            // generator cannot be made; toneGenerator then stays null and the tone calls do
            // nothing. 80 is the volume on ToneGenerator's 0 to 100 scale.
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            } catch (RuntimeException e) {
                toneGenerator = null;
            }
        }
    }

    private void playTone(int tone, int ms) {
        toneGenerator();
        if (toneGenerator != null) {
            toneGenerator.startTone(tone, ms);
        }
    }

    public void playRingbackTone() {
        // A duration of -1 plays until stopTone.
        playTone(ToneGenerator.TONE_SUP_RINGTONE, -1);
    }

    public void playErrorTone() {
        playTone(ToneGenerator.TONE_SUP_ERROR, 1000);
    }

    public void playBusyTone() {
        playTone(ToneGenerator.TONE_SUP_BUSY, 3000);
    }

    private void stopTones() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }

    // MARK: - video

    void openVideo() {
        cameraOn = true;
        // In the background only cameraOn is set, and onResume starts capture later if the call is
        // talking.
        if (!backgrounded) {
            startLocalVideo();
        }
        audioController.setCallStatus(video ? 0 : 3);
        updateVideoViews();
    }

    void closeVideo() {
        cameraOn = false;
        ZmfVideo.captureStopAll();
        // video is kept, so the panel shows status 2, a video call with the camera off.
        audioController.setCallStatus(video ? 2 : 3);
        updateVideoViews();
    }

    void startLocalVideo() {
        String camera = useFrontCamera ? ZmfVideo.CaptureFront() : ZmfVideo.CaptureBack();
        // Falls back to the other camera. If neither exists, or the camera is off, nothing is
        // captured.
        if (camera == null) {
            camera = useFrontCamera ? ZmfVideo.CaptureBack() : ZmfVideo.CaptureFront();
        }
        if (camera != null && cameraOn) {
            ZmfVideo.captureStart(camera, 640, 480, 15);
            if (localSurface != null) {
                // While showLocalVideo holds, the camera feed goes to remoteSurface, the large
                // one. Rendering waits until the surfaces exist.
                ZmfVideo.renderReplace(showLocalVideo ? remoteSurface : localSurface, null, camera);
            }
        }
    }

    void switchToFrontCamera() {
        useFrontCamera = true;
        restartCamera();
    }

    void switchToBackCamera() {
        useFrontCamera = false;
        restartCamera();
    }

    private void restartCamera() {
        // Only a capturing video call is restarted; otherwise just useFrontCamera changes, for the
        // next start.
        if (isVideoEnabled() && cameraOn) {
            ZmfVideo.captureStopAll();
            startLocalVideo();
            updateVideoViews();
        }
    }

    /** The front/rear switch is a paid feature on the free plan only when the store says so. */
    void toggleCameraWithPaidFeature() {
        if (useFrontCamera) {
            switchToBackCamera();
        } else {
            switchToFrontCamera();
        }
    }

    /** Puts the call's video on the surfaces: the peer large and this side small, or swapped. */
    void updateVideoViews() {
        // Surfaces exist only while video is on and a call is up. They are created on the first
        // pass with on true and removed on the first pass with on false.
        boolean on = isVideoEnabled() && callId2 != MtcConstants.INVALIDID;
        ViewGroup remoteContainer = (ViewGroup) findViewById(R.id.call_remote_container);
        ViewGroup localContainer = (ViewGroup) findViewById(R.id.call_local_container);
        if (on && remoteSurface == null) {
            remoteSurface = ZmfVideo.renderNew(this);
            localSurface = ZmfVideo.renderNew(this);
            // The small local surface is drawn above the remote one as a media overlay.
            localSurface.setZOrderMediaOverlay(true);
            // -1 is MATCH_PARENT for both sizes.
            remoteContainer.addView(remoteSurface, new ViewGroup.LayoutParams(-1, -1));
            localContainer.addView(localSurface, new ViewGroup.LayoutParams(-1, -1));
            ZmfVideo.renderAdd(remoteSurface, MtcCall.Mtc_CallGetName(callId2), 0, 0);
            ZmfVideo.renderAdd(localSurface, useFrontCamera ? ZmfVideo.CaptureFront() : ZmfVideo.CaptureBack(), 1, 0);
            // A fresh pair of surfaces starts with the peer shown large.
            showLocalVideo = false;
            if (cameraOn && !backgrounded) {
                startLocalVideo();
            }
        } else if (!on && remoteSurface != null) {
            ZmfVideo.renderRemoveAll(remoteSurface);
            ZmfVideo.renderRemoveAll(localSurface);
            remoteContainer.removeAllViews();
            localContainer.removeAllViews();
            remoteSurface = null;
            localSurface = null;
        }
        setVideoVisible(on);
        if (localSurface != null) {
            // INVISIBLE rather than GONE, so the small surface keeps its place while the camera is
            // off.
            localSurface.setVisibility(cameraOn ? View.VISIBLE : View.INVISIBLE);
        }
        audioEventListener.setLocalViewInSmall(!showLocalVideo);
        FloatWindowService.updateView();
    }

    void setVideoVisible(boolean visible) {
        findViewById(R.id.call_remote_container).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.call_local_container).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Swaps which side's video is large. */
    void switchCameraPreview() {
        if (remoteSurface == null) {
            return;
        }
        String remote = MtcCall.Mtc_CallGetName(callId2);
        String local = useFrontCamera ? ZmfVideo.CaptureFront() : ZmfVideo.CaptureBack();
        // Flipped before the swap, so the ternaries below send this side's camera to the large
        // surface when it becomes true, and back when it becomes false.
        showLocalVideo = !showLocalVideo;
        ZmfVideo.renderReplace(remoteSurface, null, showLocalVideo ? local : remote);
        ZmfVideo.renderReplace(localSurface, null, showLocalVideo ? remote : local);
        audioEventListener.setLocalViewInSmall(!showLocalVideo);
    }

    /** Mirrors the large surface while it shows this side's camera. */
    void enableMirror(boolean mirror) {
        if (remoteSurface != null) {
            // scaleX -1 flips the surface horizontally; it applies only while the large surface
            // shows this side and is reset otherwise.
            remoteSurface.setScaleX(mirror && showLocalVideo ? -1 : 1);
        }
    }

    void onUpdateVideoLevelToHDFromHand() {
        MtcCallExt.Mtc_CallArsSetVideoParm(callId2, 500000, 2000000, 15, 30);
    }

    /** Offers the video levels; the one picked is applied to the call. */
    void showVideoLevelDialog() {
        final String[] items = {"360p", "480p", "720p"};
        moderatorDialog = new AlertDialog.Builder(this)
                .setItems(items, new StringChoiceClickListener(this, items))
                .show();
    }

    void onUpdateVideoLevelForModerator(String level) {
        // "720p" loses its last character, giving 720, and the call gets 720000 and 2880000 as its
        // first two video values.
        int height = Integer.parseInt(level.substring(0, level.length() - 1));
        MtcCallExt.Mtc_CallArsSetVideoParm(callId2, height * 1000, height * 4000, 15, 30);
    }

    void cancelVideoModerator() {
        if (moderatorDialog != null) {
            moderatorDialog.dismiss();
            moderatorDialog = null;
        }
    }

    public void hideVideo() {
        setVideoVisible(false);
    }

    void disableCameraForImageShare() {
        // The camera is closed only on a video call that is capturing; the picker opens either
        // way, and its result comes back as REQ_PICK_IMAGE.
        if (cameraOn && isVideoEnabled()) {
            closeVideo();
        }
        startImageShare();
    }

    void startImageShare() {
        com.zenrimex.cyvabex.avatar.MediaPickActivity.start(this, REQ_PICK_IMAGE, false, false, null);
    }

    // MARK: - screen

    void enterImmersiveMode() {
        handler.removeCallbacks(immersiveRunnable);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    void exitImmersiveMode() {
        handler.removeCallbacks(immersiveRunnable);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private void scheduleImmersive() {
        handler.removeCallbacks(immersiveRunnable);
        // Voice calls never hide the system bars on their own. Video calls hide them after 3
        // seconds unless another schedule or exitImmersiveMode cancels that.
        if (isVideoEnabled()) {
            handler.postDelayed(immersiveRunnable, 3000);
        }
    }

    /** Keeps the screen on over the lock screen while a call rings or runs. */
    void updateScreenFlags() {
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        // The flags are set while a call is up and cleared as soon as callId2 is reset.
        if (callId2 != MtcConstants.INVALIDID) {
            getWindow().addFlags(flags);
        } else {
            getWindow().clearFlags(flags);
        }
    }

    /** A tap on the video shows the controls, or hides them when they show. */
    void onMultiTap() {
        // Only talking video calls toggle the panel; a tap at any other time does nothing.
        if (callState2 != 7 || !isVideoEnabled()) {
            return;
        }
        if (audioController.isShowing()) {
            callController.hideLayer(audioController);
        } else {
            callController.showLayer(audioController);
            scheduleImmersive();
        }
    }

    void refreshCallLayers() {
        audioEventListener.updateSelectorMargins();
        if (callState2 == 7) {
            audioController.setCallState(isVideoEnabled() ? 1 : 2);
        }
    }

    void updateCallTimeOnNotificationAndTitle() {
        // connectedTime 0 means the call never reached talking, so nothing is reset.
        if (connectedTime != 0) {
            audioController.setTimerBase(connectedTime);
            FloatWindowService.setStartTime(connectedTime);
        }
    }

    void toggleFriendsList() {
        View list = audioController.views.contactList;
        list.setVisibility(list.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    void addCall() {
        ArrayList<String> uris = new ArrayList<>();
        // The current peer's URI goes to the chooser. The result returns as REQ_ADD_MEMBERS and
        // starts a group call with the members chosen.
        uris.add(callInfo.uri);
        ChooseUserActivity.startAddMembersForResult(this, uris, isVideoEnabled());
    }

    void showStatistic() {
        new AlertDialog.Builder(this)
                .setTitle(callInfo.displayName)
                .setMessage(getCallType() + currentCallInfo + "\naudio: " + MtcCall.Mtc_CallGetAudioNetSta(callId2)
                        + "\nroute: " + lastRoute)
                .setPositiveButton(R.string.OK, null)
                .setNeutralButton(R.string.Video_level, (dialog, which) -> showVideoLevelDialog())
                .show();
    }

    void showIm() {
        MessageActivity.launch(this, callInfo, "CallActivity");
    }

    void callPhone(String number) {
        if (PermissionHelper.requestCallPhone(this)) {
            CallDelegate.dialPhoneNumber(number);
        }
    }

    /** Minimised, the call goes on in the floating window. */
    void minimize() {
        // The floating window gets the call and state before the task moves to the back, so it can
        // show the running call.
        FloatWindowService.setRemoteCall(callId2);
        FloatWindowService.setCallState(callState2, isVideoEnabled());
        FloatWindowService.show(this, false);
        moveTaskToBack(true);
    }

    // MARK: - recording

    /** A second tap within a second is ignored. */
    void videoRecordWithInterval() {
        long now = SystemClock.elapsedRealtime();
        // Taps within a second of the last accepted one are dropped: taps at 0 ms and 600 ms start
        // once, and a tap at 1200 ms stops.
        if (now - lastVideoRecordClick < 1000) {
            return;
        }
        lastVideoRecordClick = now;
        if (recorder != null) {
            stopVideoRecord();
        } else {
            startRecord(DoodleStorage.newVideoFile(), "video", MediaRecorder.OutputFormat.MPEG_4);
        }
    }

    void startVoiceRecord() {
        // Video and voice share one recorder, so a voice tap during a video recording stops that
        // recording.
        if (recorder != null) {
            stopVoiceRecord();
        } else {
            startRecord(DoodleStorage.newAudioFile(), "voice", MediaRecorder.OutputFormat.AMR_NB);
        }
    }

    private void startRecord(File file, String type, int format) {
        if (!PermissionHelper.requestAudioAndStorage(this)) {
            return;
        }
        MediaRecorder r = new MediaRecorder();
        try {
            // MediaRecorder needs source, format, encoder and file in this order before prepare.
            // Any failure releases the recorder and leaves recorder, recordFile and recordType
            // unset.
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(format);
            r.setAudioEncoder(format == MediaRecorder.OutputFormat.AMR_NB ? MediaRecorder.AudioEncoder.AMR_NB : MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (Exception e) {
            r.release();
            Toasts.showToast(this, R.string.Save_failed);
            return;
        }
        recorder = r;
        recordFile = file;
        recordType = type;
    }

    void stopVideoRecord() {
        stopRecord();
    }

    private void stopVoiceRecord() {
        stopRecord();
    }

    private void stopRecord() {
        if (recorder == null) {
            return;
        }
        boolean ok = true;
        try {
            // stop throws RuntimeException when nothing usable was recorded. The file is then
            // deleted, and it is also deleted when there is no callInfo to file it under.
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        recorder.release();
        recorder = null;
        if (ok && callInfo != null) {
            DoodleStorage.addRecollectionItem(callInfo.uid, recordType, recordFile.getName(), callInfo.displayName);
            Toasts.showToast(this, R.string.Save_successfully);
        } else {
            recordFile.delete();
        }
    }

    // MARK: - lifecycle

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_PICK_IMAGE) {
            MediaItem item = data.getParcelableExtra("out_media");
            // A picked image is shared only while a call is still up.
            if (item != null && callId2 != MtcConstants.INVALIDID) {
                avatarSelector.peerInitiated = false;
                callController.showLayer(avatarSelector);
                avatarSelector.sendImage(item.path);
            }
        } else if (requestCode == REQ_ADD_MEMBERS) {
            ArrayList members = (ArrayList) data.getSerializableExtra("members");
            new ContactChoiceClickListener(this, 2, callInfo, members).onClick(null, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the result is checked against RECORD_AUDIO, and only while
        // a call is up.
        if (!PermissionHelper.isGranted(grantResults) && permissions.length > 0
                && Manifest.permission.RECORD_AUDIO.equals(permissions[0]) && callId2 != MtcConstants.INVALIDID) {
            showMicrophoneErrorDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        backgrounded = false;
        FloatWindowService.dismiss(this);
        // Restarts the capture that onPause left off, but only for a talking video call with the
        // camera on.
        if (isVideoEnabled() && cameraOn && callState2 == 7) {
            startLocalVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        backgrounded = true;
        // A running call continues in the floating window while this screen is hidden, unless the
        // screen is finishing.
        if (callId2 != MtcConstants.INVALIDID && !isFinishing()) {
            FloatWindowService.setRemoteCall(callId2);
            FloatWindowService.setCallState(callState2, isVideoEnabled());
            FloatWindowService.show(this, false);
        }
    }

    @Override
    public void onBackPressed() {
        // While a call is up, back minimises to the floating window instead of closing the screen.
        if (callId2 != MtcConstants.INVALIDID) {
            minimize();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Handler tasks go first, so no check or immersive switch runs after destroy. A running
        // call is ended. The listener is cleared only if it is still this screen, since a newer
        // one may have registered.
        handler.removeCallbacksAndMessages(null);
        if (callId2 != MtcConstants.INVALIDID) {
            terminateCall(callId2, 1000, "");
        }
        stopRecord();
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (CallDelegate.getCallListener() == this) {
            CallDelegate.setCallListener(null);
        }
        FloatWindowService.stop(this);
        super.onDestroy();
    }

    /** The audio routes offered by showAudioDialog, in list order. */
    static final class AudioRouteAdapter extends ArrayAdapter<String> {
        final int[] routes;

        AudioRouteAdapter(Context context, int[] routes) {
            super(context, android.R.layout.simple_list_item_1);
            this.routes = routes;
            // Labels are added in the routes order, so a list position indexes routes directly.
            for (int route : routes) {
                add(context.getString(route == 1 ? R.string.Speaker : route == 2 ? R.string.Headset
                        : route == 3 ? R.string.Bluetooth : R.string.Earpiece));
            }
        }
    }
}
