/*
 * Drives the in-call control overlay: it turns button clicks into named events for a
 * CallEventListener, lays out buttons and panels for the current call state and status, and
 * exchanges small JSON messages with the peer over the call's stream-data channel for night vision
 * and switching to voice. Visibility is set in several places (setCallState, setControlsVisible,
 * setConnectedLayout, applyCallLayout, hideMenuPanel). Each of them reads the shared callStatus
 * through isVideoCall and isCameraOff, or the contact-list preview check, so whichever runs last
 * decides what is shown. The views holder must be filled and root set before any layout method
 * runs. One-time introduction dialogs and the HD265 first-click flag are kept in default shared
 * preferences, and a handler that holds the panel weakly resets the pager shortly after some
 * actions.
 */
package com.zenrimex.cyvabex.call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.cyvabex.CallListAdapter;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.PermissionHelper;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.call2.CallCell;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.view.CallIncomingSlideView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.zmf.ZmfVideo;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.view.CallMenuButton;
import com.cyvabex.view.CircleButton;
import com.cyvabex.view.CirclePageIndicator;
import com.cyvabex.view.TwoStateScrollViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for every call button handled in onClick, and SlideListener by
 * mapping its answer and decline callbacks to events.
 */
public final class CallControlPanel2 extends Layer implements View.OnClickListener, SlideListener {
    /**
     * The only message CallHandler acts on; scheduleAutoHide posts it with a 500 ms delay.
     */
    private static final int MSG_RESET_PAGER = 1000;

    /**
     * Receives every event built by sendEvent; while it is null, sendEvent neither logs nor
     * delivers anything.
     */
    public CallEventListener listener;

    public ViewGroup container;
    public View root;

    /**
     * Must be an Activity whenever a permission-guarded button is clicked, because onClick casts
     * it for the permission requests.
     */
    public final Context context;

    public CallViews views;
    public CallHandler handler;

    /**
     * Session id used for outgoing stream data and HD265 sync, and to filter incoming remote
     * events; MtcConstants.INVALIDID makes updateHd265Indicator hide the indicator.
     */
    public int callId;
    /**
     * Taken from JApplication.isKidsChannel() at construction. When false, show and setCallStatus
     * re-run applyCallLayout; when true, setConnectedLayout sets the connected views itself
     * instead of calling setControlsVisible.
     */
    public boolean supportsVideo;
    /**
     * Together with a selected live-video button this makes isVideoOn true, which changes menu
     * button colours, rotation and the video panel in startLiveVideo.
     */
    public boolean videoShared;
    /**
     * Set true by applyCallLayout and false by hideMenuPanel.
     */
    public boolean menuShown = true;
    /**
     * Read only by isRecordingAllowed, where values 6 through 9 allow recording and the advanced
     * menu.
     */
    public int callMode;
    /**
     * When true, rotateButtons returns without touching any view.
     */
    public boolean menuSuppressed;
    /**
     * Drives isVideoCall (any value below 3) and isCameraOff (2 or 3), and is changed only through
     * setCallStatus; status 2 therefore counts both as a video call and as camera off.
     */
    private int callStatus;

    /*
     * dialogs
     */
    private AlertDialog doodleDialog;
    /**
     * Kept so the dismiss methods can close a dialog that is still showing; each field is replaced
     * whenever a new dialog of that kind is built.
     */
    private AlertDialog gameDialog;
    private AlertDialog videoRecordDialog;
    private AlertDialog voiceRecordDialog;
    private AlertDialog nightVisionDialog;
    private AlertDialog liveVideoDialog;

    /**
     * Per-call flag of whether HD265 is open, keyed by call id; a missing entry counts as closed
     * in both handleRemoteEvent and updateHd265Indicator.
     */
    public HashMap<Integer, Boolean> hd265Map = new HashMap<>();

    /**
     * Creates an empty CallViews holder and the pager handler; the view fields and root are filled
     * in elsewhere and must be set before any layout method is called.
     */
    public CallControlPanel2(Context context) {
        this.context = context;
        views = new CallViews();
        handler = new CallHandler(this);
        supportsVideo = JApplication.isKidsChannel();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id not listed below has no effect.
        int id = v.getId();
        if (id == R.id.call_button_end) {
            sendEvent("end");

        } else if (id == R.id.call_button_cancel) {
            sendEvent("end");

        } else if (id == R.id.call_button_mute) {
            // The selection is toggled first so that isMuted already reports the new state when
            // the listener handles mute.
            views.muteButton.setSelected(!views.muteButton.isSelected());
            sendEvent("mute");

        } else if (id == R.id.call_button_audio) {
            sendEvent("audio");

        } else if (id == R.id.call_button_text_decline) {
            sendEvent("text_decline");

        } else if (id == R.id.call_button_im || id == R.id.call_button_im_large) {
            sendEvent("im");

        } else if (id == R.id.call_button_camera_off) {
            // Reveals the camera-off view, then asks for the opposite of the current camera state:
            // with callStatus 2 or 3 it sends camera_on, otherwise camera_off.
            ActionBarUtils.setViewVisible(views.cameraOffView, true);
            if (isCameraOff()) {
                sendEvent("camera_on");
            } else {
                sendEvent("camera_off");
            }

        } else if (id == R.id.call_button_camera_on) {
            sendEvent("camera_on");

        } else if (id == R.id.call_button_add_call || id == R.id.conference_call_button_add_call) {
            // Queues a reset of the pager to page 0 in 500 ms, then hands the action to the
            // listener.
            scheduleAutoHide();
            sendEvent("add_call");

        } else if (id == R.id.call_button_switch_front_rear || id == R.id.conference_call_button_switch_front_rear) {
            sendEvent("switch_front_rear");

        } else if (id == R.id.call_button_redial) {
            sendEvent("redial");

        } else if (id == R.id.call_button_minimize) {
            scheduleAutoHide();
            sendEvent("contacts");

        } else if (id == R.id.call_button_record_video) {
            // Recording goes ahead only when the helper reports the permission as already held;
            // otherwise this click does nothing more.
            if (PermissionHelper.requestStoragePermission((Activity) context, 1005)) {
                onVideoRecordClick();
            }

        } else if (id == R.id.call_button_record_voice) {
            if (PermissionHelper.requestAudioAndStorage((Activity) context)) {
                onVoiceRecordClick();
            }
        } else if (id == R.id.call_button_doodle_switch) {
            // The introduction appears once: it is skipped after it has been dismissed before, or
            // when the app reports its introduction as shown. OK sends doodle through a weakly
            // held listener, and any dismissal stores the flag.
            if (shouldShowDialog(context, KEY_DOODLE_DIALOG_SHOWED)) {
                doodleDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.Doodles_introduce_title)
                        .setMessage(R.string.Doodles_introduce_message)
                        .setNegativeButton(R.string.Cancel, null)
                        .setPositiveButton(R.string.OK, new MyOKListener(this, "doodle"))
                        .setOnDismissListener(new MyDismissListener(KEY_DOODLE_DIALOG_SHOWED))
                        .create();
                doodleDialog.show();
            } else {
                sendEvent("doodle");
            }

        }else if (id == R.id.call_button_hd265) {
            // A selected button stops the HD265 sync and is deselected. Otherwise the very first
            // click only sends hd265 to the listener, and later clicks enable HD265 directly,
            // because the clicked flag is saved at the end of every click.
            if (views.hd265Button.isSelected()) {
                LayerSyncManager.syncStop(callId, "sync_HD265");
                views.hd265Button.setSelected(false);
            } else {
                if (readHd265Clicked(context)) {
                    enableHd265();
                } else {
                    sendEvent("hd265");
                }
            }
            // Saved on every branch, including switching HD265 off, so from here on
            // updateHd265Indicator keeps the hint indicator hidden.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_HD_265_CLICKED, true).apply();
            updateHd265Indicator();
        } else if (id == R.id.call_button_image_share) {
            sendEvent("image_share");

        } else if (id == R.id.call_button_game_switch) {
            // Same once-only introduction as doodle; both OK and the direct path start the game
            // through startFlappyGame.
            if (shouldShowDialog(context, KEY_GAME_DIALOG_SHOWED)) {
                gameDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.Games_introduce_title)
                        .setMessage(R.string.Games_introduce_message)
                        .setNegativeButton(R.string.Cancel, null)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startFlappyGame();
                            }
                        })
                        .setOnDismissListener(new MyDismissListener(KEY_GAME_DIALOG_SHOWED))
                        .create();
                gameDialog.show();
            } else {
                startFlappyGame();
            }

        } else if (id == R.id.call_button_advanced_more) {
            // Slides the two rotate views down from stacked positions above their resting place
            // into place over 300 ms, and hides the menu panel when the first set ends.
            final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            // Keeps full opacity from start to end, so it only adds the shared timing to the
            // container and to both sets.
            final AlphaAnimation alpha = new AlphaAnimation(1f, 1f);
            alpha.setDuration(300);
            alpha.setInterpolator(interpolator);
            views.advancedContainer.startAnimation(alpha);

            // Offsets are multiples of each view's own height, with size fixed at 60 dp in pixels.
            // With a margin of 12 px and a size of 60 px, view A starts 1.2 heights up (0.2 + 1)
            // and view B 2.4 heights up (0.4 + 2).
            final float margin = context.getResources().getDimension(R.dimen.call_advanced_buttons_margin);
            final float size = DensityUtil.dpToPx(60f);

            final TranslateAnimation animationA = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.f, TranslateAnimation.RELATIVE_TO_SELF,
                    0.f, TranslateAnimation.RELATIVE_TO_SELF, -(margin / size + 1f),
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            );
            animationA.setDuration(300);

            final AnimationSet setA = new AnimationSet(true);
            setA.setDuration(300);
            setA.addAnimation(animationA);
            setA.addAnimation(alpha);
            setA.setInterpolator(interpolator);
            // Only set A carries the listener, so hideMenuPanel runs once even though two
            // animations play.
            setA.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideMenuPanel();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            final TranslateAnimation animationB = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.f, TranslateAnimation.RELATIVE_TO_SELF,
                    0.f, TranslateAnimation.RELATIVE_TO_SELF, -(margin / size * 2 + 2f),
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            );
            animationB.setDuration(300);

            final AnimationSet setB = new AnimationSet(true);
            setB.setDuration(300);
            setB.addAnimation(animationB);
            setB.addAnimation(alpha);
            setB.setInterpolator(interpolator);
            views.rotateViewA.startAnimation(setA);
            views.rotateViewB.startAnimation(setB);

        } else if (id == R.id.call_statistic) {
            sendEvent("statistic");

        } else if (id == R.id.call_button_invite) {
            sendEvent("invite");

        } else if (id == R.id.call_button_night_vision) {
            // After a first-time introduction, or directly, sends a start or stop request to the
            // peer and animates the advanced buttons away; the button's selection changes only
            // when the peer's reply arrives in handleRemoteEvent.
            if (shouldShowDialog(context, KEY_NIGHT_VISION_DIALOG_SHOWED)) {
                nightVisionDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.Night_vision)
                        .setMessage(R.string.Night_vision_introduce_message)
                        .setNegativeButton(R.string.Cancel, null)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendNightVisionRequest();
                                animateAdvancedButtons();
                            }
                        })
                        .setOnDismissListener(new MyDismissListener(KEY_NIGHT_VISION_DIALOG_SHOWED))
                        .create();
                nightVisionDialog.show();
            } else {
                sendNightVisionRequest();
                animateAdvancedButtons();
            }

        } else if (id == R.id.conference_call_button_camera_off) {
            // Same camera toggle as call_button_camera_off, but without revealing the camera-off
            // view first.
            if (isCameraOff()) {
                sendEvent("camera_on");
            } else {
                sendEvent("camera_off");
            }

        } else if (id == R.id.call_button_switch_to_voice) {
            // Tells the peer first over the stream-data channel, so that its handleRemoteEvent
            // raises switch_to_voice on its side, then raises the same event here. If building the
            // JSON fails, the peer message is skipped but the local event is still sent.
            JSONObject json = new JSONObject();
            try {
                json.put(REMOTE_OP_JSON_KEY_ACTION, REMOTE_OP_JSON_VALUE_ACTION_SWITCH_TO_VOICE);
                MtcCall.Mtc_CallSendStreamData(callId, true, REMOTE_ACTION, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendEvent("switch_to_voice");
        } else if (id == R.id.call_button_live_video) {
            // Without the camera permission it only requests it and stops; with it,
            // onLiveVideoClick decides whether a confirmation is needed.
            Activity activity = (Activity) context;
            boolean granted;
            if (!PermissionHelper.hasPermission(activity, "android.permission.CAMERA")) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1007);
                granted = false;
            } else {
                granted = true;
            }
            if (granted) {
                onLiveVideoClick();
            }

        } else if (id == R.id.call_name) {
            sendEvent("launch_info");

        } else if (id == R.id.call_button_call_phone_video
                || id == R.id.call_button_call_phone_voice
                || id == R.id.call_button_call_phone_offline) {
            sendEvent("call_phone");
        }
    }

    /**
     * Tag that marks stream data carrying the JSON remote operations below; both ends must use the
     * same key and value strings for a message to be recognised.
     */
    private static final String REMOTE_ACTION = "remote_action";
    private static final String REMOTE_OP_JSON_KEY_FEATURE = "remote_op_json_key_feature";
    private static final String REMOTE_OP_JSON_KEY_ACTION = "remote_op_json_key_action";
    private static final String REMOTE_OP_JSON_KEY_RESULT = "remote_op_json_key_result";

    private static final String REMOTE_OP_JSON_VALUE_ACTION_REQUEST = "remote_op_json_value_action_request";
    private static final String REMOTE_OP_JSON_VALUE_ACTION_RESPONE = "remote_action_json_value_action_respone";
    private static final String REMOTE_OP_JSON_VALUE_ACTION_SWITCH_TO_VOICE = "remote_op_json_value_action_switch_to_voice";

    private static final String REMOTE_OP_JSON_VALUE_FEATURE_NIGHT_VISION_START = "remote_op_json_value_feature_night_vision_start";
    private static final String REMOTE_OP_JSON_VALUE_FEATURE_NIGHT_VISION_STOP = "remote_op_json_value_feature_night_vision_stop";

    /**
     * Handles stream data for this call only and returns true when it consumed it. HD265 sync data
     * switches the send codec, and remote-action JSON carries requests, responses and
     * switch-to-voice. Another session, malformed JSON, an unknown action or an unknown feature
     * returns false.
     */
    public boolean handleRemoteEvent(int sessionId, String tag, String data) {
        boolean ret = false;
        if (callId == sessionId) {
            // A start tag switches to H265 only when this call has HD265 open in hd265Map; any
            // other tag reverts to H264-SVC whatever the map says. A failed H265 switch is only
            // logged.
            if ("sync_HD265".equals(data)) {
                ret = true;
                if ("sync_start_key".equals(tag)) {
                    Boolean isOpenHD265 = hd265Map.get(sessionId);
                    if (isOpenHD265 != null && isOpenHD265 && MtcCallExt.Mtc_CallSwitchSendVideoCodec(sessionId, "H265") != MtcConstants.ZOK) {
                        DebugLog.info("OperationLayer", "open HD265 fail %d" + sessionId);
                    }
                } else {
                    MtcCallExt.Mtc_CallSwitchSendVideoCodec(sessionId, "H264-SVC");
                }
            } else if (REMOTE_ACTION.equals(tag) && !TextUtils.isEmpty(data)) {
                String remoteOpFeature;
                String remoteOpAction;
                JSONObject json;
                try {
                    json = new JSONObject(data);
                    remoteOpFeature = json.optString(REMOTE_OP_JSON_KEY_FEATURE);
                    remoteOpAction = json.optString(REMOTE_OP_JSON_KEY_ACTION);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return ret;
                }
                // Every incoming request is answered with result -2 and the same feature name, and
                // the request itself is not carried out here.
                if (REMOTE_OP_JSON_VALUE_ACTION_REQUEST.equals(remoteOpAction)) {
                    JSONObject respone = new JSONObject();
                    try {
                        respone.put(REMOTE_OP_JSON_KEY_FEATURE, remoteOpFeature);
                        respone.put(REMOTE_OP_JSON_KEY_ACTION, REMOTE_OP_JSON_VALUE_ACTION_RESPONE);
                        respone.put(REMOTE_OP_JSON_KEY_RESULT, -2);
                        MtcCall.Mtc_CallSendStreamData(callId, true, REMOTE_ACTION, respone.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (REMOTE_OP_JSON_VALUE_ACTION_RESPONE.equals(remoteOpAction)) {
                    // A result of 0 shows the started or stopped text and mirrors the new state on
                    // the night-vision button. Any other result shows the not-supported text, and
                    // so does a missing result, which reads as -2.
                    final boolean nightVisionOpen;
                    int remoteOpResultId = R.string.Peer_started_format;

                    int remoteResult = json.optInt(REMOTE_OP_JSON_KEY_RESULT, -2);
                    String featureName = "";
                    if (REMOTE_OP_JSON_VALUE_FEATURE_NIGHT_VISION_START.equals(remoteOpFeature)) {
                        remoteOpResultId = R.string.Peer_started_format;
                        nightVisionOpen = true;
                        featureName = context.getString(R.string.Night_vision);
                    } else if (REMOTE_OP_JSON_VALUE_FEATURE_NIGHT_VISION_STOP.equals(remoteOpFeature)) {
                        remoteOpResultId = R.string.Peer_stopped_format;
                        nightVisionOpen = false;
                        featureName = context.getString(R.string.Night_vision);
                    } else {
                        // Responses for features other than night vision are not consumed.
                        return ret;
                    }

                    if (remoteResult == 0) {
                        String toast = context.getString(remoteOpResultId, featureName);
                        Toasts.showToast(context, toast);
                        views.nightVisionButton.setSelected(nightVisionOpen);
                    } else {
                        String toast = context.getString(R.string.Operation_not_support_format, featureName);
                        Toasts.showToast2(context, toast);
                    }
                } else if (REMOTE_OP_JSON_VALUE_ACTION_SWITCH_TO_VOICE.equals(remoteOpAction)) {
                    // The peer asked to switch, so the same local event as the button is raised.
                    sendEvent("switch_to_voice");
                } else {
                    return ret;
                }
                // Reached only for request, response and switch-to-voice actions.
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Requests start when the button is not selected and stop when it is. The button itself is
     * left unchanged until the reply is handled in handleRemoteEvent.
     */
    void sendNightVisionRequest() {
        JSONObject json = new JSONObject();
        boolean openNightVision = !views.nightVisionButton.isSelected();
        String feature = openNightVision ? REMOTE_OP_JSON_VALUE_FEATURE_NIGHT_VISION_START : REMOTE_OP_JSON_VALUE_FEATURE_NIGHT_VISION_STOP;
        try {
            json.put(REMOTE_OP_JSON_KEY_FEATURE, feature);
            json.put(REMOTE_OP_JSON_KEY_ACTION, REMOTE_OP_JSON_VALUE_ACTION_REQUEST);
            MtcCall.Mtc_CallSendStreamData(callId, true, REMOTE_ACTION, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLiveVideoSelected(boolean enabled) {
        views.liveVideoButton.setSelected(enabled);
    }

    /**
     * startLiveVideo calls this with true only while no video is on.
     */
    public void setVideoViewVisible(boolean show) {
        ActionBarUtils.setViewsVisible(show, views.videoPanel);
    }

    private void setSwitchCameraVisible(boolean show) {
        ActionBarUtils.setViewsVisible(show, views.cameraToggle);
    }

    public void setAuxButtonsVisible(boolean show) {
        ActionBarUtils.setViewsVisible(show, views.overlayHint, views.bottomHint, views.redialPanel);
    }

    /**
     * Each call posts one more delayed message. Because the handler holds the panel weakly, a
     * reset that arrives after the panel is gone does nothing.
     */
    private void scheduleAutoHide() {
        handler.sendEmptyMessageDelayed(CallControlPanel2.MSG_RESET_PAGER, 500);
    }

    /**
     * The game name travels as extra event data after the event name.
     */
    void startFlappyGame() {
        scheduleAutoHide();
        sendEvent("game", "flappy_2015");
    }

    /**
     * Applies colours and icons to every call button. Menu buttons get the video background while
     * isVideoCall or isVideoOn holds, so this must run again after the status or video state
     * changes, as setCallStatus does. The end and redial buttons get their own colour sets inline.
     */
    public void initButtonStates() {
        styleMenuButton(views.muteButton, R.drawable.call_mute_state);
        styleMenuButton(views.speakerButton, R.drawable.call_speaker_state);
        styleMenuButton(views.cameraOffButton, R.drawable.call_camera_off_state);
        styleMenuButton(views.switchCameraButton, R.drawable.call_switch_state);
        styleEndButton(views.endNormalButton, R.drawable.call_end_normal);
        CircleButton endButton = views.endButton;
        Resources endResources = context.getResources();
        endButton.setStroke(endResources.getColor(R.color.call_menu_default_stroke_color));
        endButton.setDisabledStroke(endResources.getColor(R.color.call_menu_default_disabled_stroke_color));
        endButton.setBackgroundNormalColor(endResources.getColor(R.color.call_menu_end_bg_normal_color));
        endButton.setBackgroundPressedColor(endResources.getColor(R.color.call_menu_end_bg_pressed_color));
        endButton.setBackgroundDisabledColor(endResources.getColor(R.color.call_menu_end_bg_disabled_color));
        endButton.setImageResource(R.drawable.call_end_state);
        CircleButton redialButton = views.redialButton;
        Resources redialResources = context.getResources();
        redialButton.setStroke(redialResources.getColor(R.color.call_menu_default_stroke_color));
        redialButton.setDisabledStroke(redialResources.getColor(R.color.call_menu_default_disabled_stroke_color));
        redialButton.setBackgroundNormalColor(redialResources.getColor(R.color.call_menu_redial_bg_normal_color));
        redialButton.setBackgroundPressedColor(redialResources.getColor(R.color.call_menu_redial_bg_pressed_color));
        redialButton.setBackgroundDisabledColor(redialResources.getColor(R.color.call_menu_redial_bg_disabled_color));
        redialButton.setImageResource(R.drawable.call_redial_voice_state);
        styleMenuButton(views.inviteButton, R.drawable.call_invite);
        styleMenuButton(views.cameraOnButton, R.drawable.call_camera_on_state);
        styleMenuButton(views.addCallButton, R.drawable.call_add_state);
        styleMenuButton(views.declineTextButton, R.drawable.call_decline_with_text_state);
        styleEndButton(views.messageButton, R.drawable.ic_call_message);
        styleEndButton(views.messageButtonAlt, R.drawable.ic_call_message);

        styleMenuButton(views.doodleButton, R.drawable.doodle_switch);
        styleMenuButton(views.hd265Button, R.drawable.ic_hd265_state);
        styleMenuButton(views.recordVideoButton, R.drawable.call_record_video);
        styleMenuButton(views.gameButton, R.drawable.game_switch);
        styleMenuButton(views.nightVisionButton, R.drawable.night_vision_state);
        styleMenuButton(views.advancedMoreButton, R.drawable.call_advanced_more);
        styleMenuButton(views.liveVideoButton, R.drawable.live_video_state);
        styleMenuButton(views.recordVoiceButton, R.drawable.call_record_voice_state);
        styleMenuButton(views.minimizeButton, R.drawable.call_minimize_state);
        styleMenuButton(views.imageShareButton, R.drawable.image_share);

        styleMenuButton(views.addCallSecondary, R.drawable.call_add_state);
        styleMenuButton(views.cameraOffSecondary, R.drawable.call_camera_off_state);
        styleMenuButton(views.frontRearButton, R.drawable.call_switch_state);
        styleMenuButton(views.switchToVoiceButton, R.drawable.call_switch_to_voice_state);

        styleMenuButton(views.phoneVideoButton, R.drawable.call_phone_state);
        styleMenuButton(views.phoneVoiceButton, R.drawable.call_phone_state);
        styleEndButton(views.phoneButton, R.drawable.call_phone_state);
    }

    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    /**
     * Makes root visible before announcing it; without video support the layout is rebuilt for the
     * current status on every show.
     */
    @Override
    public void show() {
        root.setVisibility(View.VISIBLE);
        sendEvent("shown");
        if (!supportsVideo) {
            applyCallLayout(isVideoCall());
        }
    }

    /**
     * Uses INVISIBLE, so the panel keeps its space, and returns the pager to page 0 so the next
     * show starts on the first page.
     */
    @Override
    public void hide() {
        root.setVisibility(View.INVISIBLE);
        resetPager();
        sendEvent("hidden");
    }

    @Override
    public boolean isShowing() {
        return root.getVisibility() == View.VISIBLE;
    }

    /**
     * Lays out the panel for a numeric call state. 1 and 2 show the in-call button rows, 1 as the
     * video variant and 2 as the voice variant. 3, 4, 6 and 8 show info, timer and redial; 5 and 7
     * show info, the secondary panel and redial; 9 shows info, the voice hint and redial. All
     * states other than 1 and 2 disable the menu and lock the pager on page 0, and any other value
     * changes nothing.
     */
    public void setCallState(int callState) {
        switch (callState) {
            case 1:
            case 2:
                boolean isVideo = (callState == 1);
                views.buttonRowLeft.setVisibility(View.VISIBLE);
                views.buttonRowRight.setVisibility(View.VISIBLE);
                views.endButton.setVisibility(View.VISIBLE);
                views.infoPanel.setVisibility(View.GONE);
                views.timerRow.setVisibility(View.GONE);
                views.voiceHint.setVisibility(View.GONE);
                views.advancedPanel.setVisibility(View.GONE);
                views.secondaryPanel.setVisibility(View.GONE);
                views.redialPanel.setVisibility(View.GONE);
                if (isVideo) {
                    views.videoPanel.setVisibility(View.INVISIBLE);
                    views.overlayHint.setVisibility(View.INVISIBLE);
                    views.cameraOffView.setVisibility(View.INVISIBLE);
                    views.cameraToggle.setVisibility(View.VISIBLE);
                    views.bottomHint.setVisibility(View.VISIBLE);
                    // The front/rear toggle appears only while the camera is on and both capture
                    // sources are present.
                    ActionBarUtils.setViewsVisible(!isCameraOff() && ZmfVideo.CaptureBack() != null && ZmfVideo.CaptureFront() != null,
                            views.cameraToggle, views.frontRearButton, views.switchLabel);
                    views.bottomBar.setVisibility(View.VISIBLE);
                    views.rightPanel.findViewById(R.id.view1).setVisibility(View.VISIBLE);
                    views.advancedRow.setVisibility(View.VISIBLE);
                    views.fadeView.setVisibility(View.INVISIBLE);
                    // With the camera off the method ends here, hiding the local preview and the
                    // camera toggle. The second pass below runs only with the camera on; it
                    // repeats the same settings and also hides the voice row.
                    if (isCameraOff()) {
                        views.localCameraView.setVisibility(View.GONE);
                        views.cameraOffView.setVisibility(View.VISIBLE);
                        setSwitchCameraVisible(false);
                        break;
                    }
                    views.localCameraView.setVisibility(View.VISIBLE);
                    views.cameraOffView.setVisibility(View.GONE);
                    views.bottomBar.setVisibility(View.VISIBLE);
                    views.rightPanel.findViewById(R.id.view1).setVisibility(View.VISIBLE);
                    views.advancedRow.setVisibility(View.VISIBLE);
                    views.voiceRow.setVisibility(View.GONE);
                    views.fadeView.setVisibility(View.INVISIBLE);
                    if (isCameraOff()) {
                        views.localCameraView.setVisibility(View.GONE);
                        views.cameraOffView.setVisibility(View.VISIBLE);
                        setSwitchCameraVisible(false);
                        break;
                    }
                    views.localCameraView.setVisibility(View.VISIBLE);
                    views.cameraOffView.setVisibility(View.GONE);
                    setSwitchCameraVisible(true);
                    break;
                }
                // State 2: the voice layout, where the voice row is hidden while the contact-list
                // preview is showing.
                views.fadeView.setVisibility(View.GONE);
                if (isPreviewShown()) {
                    views.voiceRow.setVisibility(View.GONE);
                } else {
                    views.voiceRow.setVisibility(View.VISIBLE);
                }
                views.advancedRow.setVisibility(View.GONE);
                views.bottomBar.setVisibility(View.GONE);
                views.rightPanel.findViewById(R.id.view1).setVisibility(View.GONE);
                views.videoPanel.setVisibility(View.VISIBLE);
                views.overlayHint.setVisibility(View.VISIBLE);
                views.cameraOffView.setVisibility(View.GONE);
                views.localCameraView.setVisibility(View.GONE);
                views.cameraToggle.setVisibility(View.GONE);
                views.bottomHint.setVisibility(View.GONE);
                break;

            case 3:
            case 4:
            case 6:
            case 8:
                setMenuEnabled(false);
                views.buttonRowLeft.setVisibility(View.GONE);
                views.buttonRowRight.setVisibility(View.GONE);
                views.endButton.setVisibility(View.GONE);
                views.videoPanel.setVisibility(View.GONE);
                views.overlayHint.setVisibility(View.GONE);
                views.cameraOffView.setVisibility(View.GONE);
                views.localCameraView.setVisibility(View.GONE);
                views.cameraToggle.setVisibility(View.GONE);
                views.bottomHint.setVisibility(View.GONE);
                views.infoPanel.setVisibility(View.VISIBLE);
                views.timerRow.setVisibility(View.VISIBLE);
                views.voiceHint.setVisibility(View.GONE);
                views.advancedPanel.setVisibility(View.GONE);
                views.secondaryPanel.setVisibility(View.GONE);
                views.redialPanel.setVisibility(View.VISIBLE);
                // The redial icon follows callStatus, using the video icon while isVideoCall
                // holds.
                views.redialButton.setImageResource(isVideoCall()
                        ? R.drawable.call_redial_video_state
                        : R.drawable.call_redial_voice_state);
                CallViews.setPagerEnabled(views, false);
                break;

            case 5:
            case 7:
                setMenuEnabled(false);
                views.buttonRowLeft.setVisibility(View.GONE);
                views.buttonRowRight.setVisibility(View.GONE);
                views.endButton.setVisibility(View.GONE);
                views.videoPanel.setVisibility(View.GONE);
                views.overlayHint.setVisibility(View.GONE);
                views.cameraOffView.setVisibility(View.GONE);
                views.localCameraView.setVisibility(View.GONE);
                views.cameraToggle.setVisibility(View.GONE);
                views.bottomHint.setVisibility(View.GONE);
                views.infoPanel.setVisibility(View.VISIBLE);
                views.timerRow.setVisibility(View.GONE);
                views.voiceHint.setVisibility(View.GONE);
                views.advancedPanel.setVisibility(View.GONE);
                views.secondaryPanel.setVisibility(View.VISIBLE);
                views.redialPanel.setVisibility(View.VISIBLE);
                views.redialButton.setImageResource(isVideoCall() ? R.drawable.call_redial_video_state : R.drawable.call_redial_voice_state);
                CallViews.setPagerEnabled(views, false);
                break;

            // Unlike the other end states, this one leaves the redial icon as it was.
            case 9:
                setMenuEnabled(false);
                views.buttonRowLeft.setVisibility(View.GONE);
                views.buttonRowRight.setVisibility(View.GONE);
                views.endButton.setVisibility(View.GONE);
                views.videoPanel.setVisibility(View.GONE);
                views.overlayHint.setVisibility(View.GONE);
                views.cameraOffView.setVisibility(View.GONE);
                views.localCameraView.setVisibility(View.GONE);
                views.cameraToggle.setVisibility(View.GONE);
                views.bottomHint.setVisibility(View.GONE);
                views.infoPanel.setVisibility(View.VISIBLE);
                views.timerRow.setVisibility(View.GONE);
                views.voiceHint.setVisibility(View.VISIBLE);
                views.advancedPanel.setVisibility(View.GONE);
                views.secondaryPanel.setVisibility(View.GONE);
                views.redialPanel.setVisibility(View.VISIBLE);
                CallViews.setPagerEnabled(views, false);
                break;

            default:
                break;
        }
    }

    /*
     * Other (non-layout) actions
     */

    public void showControls() {
        // While the preview shows, the controls row is hidden instead of enabling the menu; the
        // pager and bottom bar are enabled in both cases.
        if (isPreviewShown()) {
            setControlsVisible(false);
        } else {
            setMenuEnabled(true);
        }
        CallViews.setPagerEnabled(views, true);
        setBottomBarVisible(true);
    }

    /**
     * Shows or hides the end button rows together with the video panel and overlay hint as one
     * group.
     */
    public void setEndButtonsVisible(boolean show) {
        ActionBarUtils.setViewsVisible(show, views.endButton, views.buttonRowLeft, views.buttonRowRight, views.videoPanel, views.overlayHint, views.endButtonRow);
    }

    public void hideAllControls() {
        ActionBarUtils.setViewsVisible(false, views.localCameraView, views.cameraOffView, views.recordHint, views.hdHint);
        ActionBarUtils.setViewsVisible(false, views.cameraToggle, views.extraHint, views.bottomHint);

        setEndButtonsVisible(false);
        setBottomBarVisible(false);
    }

    public void startTimer() {
        views.callTimer.start();
    }

    /**
     * When CallCell has calls, the text goes to this call's cell and the timer is untouched.
     * Otherwise empty text resumes the timer if its base was set (a base of 0 means unset, see
     * resetTimer) or clears it. Non-empty text stops the timer and replaces it, so "Connecting"
     * with keepDots shows "Connecting...". In this branch the colour is then set to white.
     */
    public void updateStatusText(CharSequence text, boolean keepDots) {
        if (CallCell.hasCalls()) {
            CallCell.setStatusTextById(callId, text.toString(), keepDots);
        } else {
            if (TextUtils.isEmpty(text)) {
                // show timer if base is set, else clear text
                if (views.callTimer.getBase() != 0) {
                    views.callTimer.start();
                } else {
                    views.callTimer.setText("");
                }
            } else {
                // stop updating timer and display text
                views.callTimer.stop();
                if (keepDots) text += "...";
                views.callTimer.setText(text);
            }
            views.callTimer.setTextColor(0xffffffff);
        }
    }

    /**
     * A base of 0 is the unset marker checked by updateStatusText, so after this an empty status
     * clears the timer rather than restarting it.
     */
    public void resetTimer() {
        if (views.callTimer != null) {
            views.callTimer.stop();
            views.callTimer.setBase(0);
            views.callTimer.setText("");
            views.callTimer.setTextColor(0xffffffff);
        }
    }

    /**
     * Does nothing until a pager is bound.
     */
    public void resetPager() {
        if (views.pager != null) {
            views.pager.setCurrentItem(0);
        }
    }

    /**
     * Unlike setPagerEnabled(false), this keeps the current page.
     */
    public void lockPager() {
        views.pageIndicator.setVisibility(View.INVISIBLE);
        views.pager.setScrollable(false);
    }

    public boolean isMuted() {
        return views.muteButton.isSelected();
    }

    public boolean isSpeakerOn() {
        return views.speakerButton.isSelected();
    }

    public boolean isLiveVideoSelected() {
        return views.liveVideoButton.isSelected();
    }

    /**
     * True while live video is selected or video is shared; this drives button colours, rotation
     * and the video panel in startLiveVideo.
     */
    public boolean isVideoOn() {
        return isLiveVideoSelected() || videoShared;
    }

    public void setSpeakerSelected(boolean enabled) {
        views.speakerButton.setSelected(enabled);
    }

    public void setSpeakerImage(int drawableId) {
        views.speakerButton.setImageResource(drawableId);
    }

    /**
     * Orientation 2 and a suppressed menu are ignored. On tablets, or while video is in use, the
     * given orientation is applied; otherwise it is 0. Each bound button turns to rotation times
     * 90 degrees (orientation 1 gives 90, 3 gives 270), and the two advanced rotate views turn the
     * same amount the other way.
     */
    public void rotateButtons(int orientation) {
        if (orientation == 2 || menuSuppressed) return;

        int rotation;

        if (ActionBarUtils.isTablet(context) || isVideoCall()
                || isVideoOn()) {
            rotation = orientation;
        } else {
            rotation = 0;
        }

        // The side row is shown only when upright, and is touched only when CallCell has no calls
        // and no preview shows; otherwise it keeps its current visibility.
        if (!CallCell.hasCalls() && !isPreviewShown()) views.sideRow.setVisibility(rotation == 0 ? View.VISIBLE : View.GONE);

        CallMenuButton[] buttons = {
                views.endButton,
                views.muteButton,
                views.speakerButton,
                views.declineTextButton,
                views.messageButton,
                views.messageButtonAlt,
                views.cameraOnButton,
                views.cameraOffButton,
                views.switchCameraButton,
                views.minimizeButton,
                views.addCallButton,
                views.redialButton,
                views.endNormalButton,
                views.doodleButton,
                views.hd265Button,
                views.recordVideoButton,
                views.gameButton,
                views.nightVisionButton,
                views.imageShareButton,
                views.advancedMoreButton,
                views.inviteButton,
                views.cameraOffSecondary,
                views.frontRearButton,
                views.addCallSecondary,
                views.switchToVoiceButton,
                views.liveVideoButton,
                views.recordVoiceButton,
                views.phoneVideoButton,
                views.phoneVoiceButton,
                views.phoneButton
        };

        // Unbound buttons are skipped, and the bound ones rotate with animation.
        for (int i = 0, j = rotation * 90; i < buttons.length; i++) {
            if (buttons[i] != null)
                buttons[i].rotateTo(j, true);
        }

        views.rotateViewA.setRotation(-rotation * 90);
        views.rotateViewB.setRotation(-rotation * 90);

        View[] labels = {
                views.endLabel2,
                views.speakerLabel,
                views.muteLabel,
                views.doodleLabel,
                views.addLabel,
                views.recordLabel,
                views.cameraLabel,
                views.declineLabel,
                views.redialLabel,
                views.audioLabel,
                views.callLabel,
                views.inviteLabel,
                views.hintText,
                views.timerLabel,
                views.endLabel
        };

        // Labels show only when upright. Every label entry must be bound, as none of them is
        // null-checked.
        for (int i = 0, j = (rotation == 0 ? View.VISIBLE : View.INVISIBLE); i < labels.length; i++) {
            labels[i].setVisibility(j);
        }
    }

    public void setRedialText(boolean callback) {
        views.redialLabel.setText(callback ? R.string.Call_back : R.string.Redial);
    }

    /**
     * A move between statuses 0 and 1 hides the camera toggle first. The new status is stored
     * before restyling so that the button colours and the layout use it.
     */
    public void setCallStatus(int callStatus) {
        if (callStatus == 0 && this.callStatus == 1 || callStatus == 1 && this.callStatus == 0)
            ActionBarUtils.setViewVisible(views.cameraToggle, false);

        this.callStatus = callStatus;

        initButtonStates();
        if (!supportsVideo) {
            applyCallLayout(isVideoCall());
        }
    }

    /**
     * Any status below 3 counts as video, so 0, 1 and 2 do, and negative values would too.
     */
    public boolean isVideoCall() {
        return callStatus < 3;
    }

    private boolean isCameraOff() {
        return callStatus == 2 || callStatus == 3;
    }

    public void setTimerBase(long timestamp) {
        views.callTimer.setBase(timestamp);
    }

    /**
     * True when CallCell reports calls and talking, or when callMode is 6 through 9; for example,
     * callMode 5 with no CallCell calls gives false.
     */
    private boolean isRecordingAllowed() {
        return (CallCell.hasCalls() && CallCell.isTalking()) || (callMode >= 6 && callMode <= 9);
    }

    /**
     * The flag only affects the advanced row on video calls and the voice row otherwise; every
     * other view gets a fixed visibility. On video calls it also refreshes the HD265 indicator.
     */
    public void setControlsVisible(boolean visible) {
        int controlsVisibility = visible ? View.VISIBLE : View.GONE;

        views.controlsContainer.setVisibility(View.VISIBLE);
        if (isVideoCall()) {
            views.advancedRow.setVisibility(controlsVisibility);
            updateHd265Indicator();
            views.connectedBar.setVisibility(View.INVISIBLE); // 与controlsVisibility解耦
            views.primaryControls.setVisibility(View.VISIBLE); // 与controlsVisibility解耦
            views.advancedContainer.setVisibility(View.VISIBLE); // 与controlsVisibility解耦
            views.connectingView.setVisibility(View.GONE);
            views.audioBar.setVisibility(View.GONE);
            views.voiceRow.setVisibility(View.GONE);
        } else {
            views.advancedRow.setVisibility(View.GONE);
            views.statusRow.setVisibility(View.GONE);
            views.connectedBar.setVisibility(View.INVISIBLE);
            views.primaryControls.setVisibility(View.GONE);
            views.advancedContainer.setVisibility(View.VISIBLE); // 与controlsVisibility解耦
            views.audioBar.setVisibility(View.INVISIBLE);
            views.connectingView.setVisibility(View.GONE);
            views.voiceRow.setVisibility(controlsVisibility);
        }
    }

    /**
     * With no valid call the indicator is hidden. Otherwise the status row follows this call's
     * hd265Map entry, and the indicator shows only until HD265 is first clicked. It animates only
     * while HD265 is open and the button is enabled, so callers change the button's enabled state
     * before calling this.
     */
    void updateHd265Indicator() {
        if (callId == MtcConstants.INVALIDID) {
            views.hd265Indicator.clearAnimation();
            views.hd265Indicator.setVisibility(View.GONE);
        } else {
            boolean isOpenHD265 = hd265Map.get(callId) == null ? false : hd265Map.get(callId);
            views.statusRow.setVisibility(isOpenHD265 ? View.VISIBLE : View.GONE);
            if (!readHd265Clicked(context)) {
                views.hd265Indicator.setVisibility(View.VISIBLE);
                if (isOpenHD265 && views.hd265Button.isEnabled()) {
                    views.hd265Indicator.startAnimation(AnimationUtils.loadAnimation(context, R.anim.record_point));
                } else {
                    views.hd265Indicator.clearAnimation();
                }
            } else {
                views.hd265Indicator.clearAnimation();
                views.hd265Indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * hd265Button is enabled before the indicator refresh because the indicator's animation checks
     * isEnabled.
     */
    public void setMenuEnabled(boolean enabled) {
        views.doodleButton.setEnabled(enabled);
        views.hd265Button.setEnabled(enabled);
        updateHd265Indicator();
        views.recordVideoButton.setEnabled(enabled);
        views.gameButton.setEnabled(enabled);
        views.nightVisionButton.setEnabled(enabled);
        views.imageShareButton.setEnabled(enabled);
        views.advancedMoreButton.setEnabled(enabled);
        views.liveVideoButton.setEnabled(enabled);
        views.recordVoiceButton.setEnabled(enabled);
    }

    public void setRecordEnabled(boolean enabled) {
        views.recordVideoButton.setEnabled(enabled);
    }

    public void setBottomBarVisible(boolean show) {
        ActionBarUtils.setViewsVisible(show, views.bottomBar);
    }

    /**
     * Hides the contact list, shows the side row and the timer, and enables the menu only when
     * isRecordingAllowed holds. With video support the connected views are set from the
     * isVideoCall argument; otherwise setControlsVisible(true) lays them out from callStatus
     * instead.
     */
    public void setConnectedLayout(boolean isVideoCall) {
        views.contactList.setVisibility(View.INVISIBLE);
        views.sideRow.setVisibility(View.VISIBLE);
        views.callTimer.setVisibility(View.VISIBLE);

        // showControls would enable the menu, so it runs only when the next line enables it as
        // well.
        if (isRecordingAllowed()) showControls();

        setMenuEnabled(isRecordingAllowed());
        if (supportsVideo) {
            views.controlsContainer.setVisibility(View.VISIBLE);
            updateHd265Indicator();
            views.connectingView.setVisibility(View.GONE);
            views.connectedBar.setVisibility(View.VISIBLE);
            if (isVideoCall) {
                views.primaryControls.setVisibility(View.VISIBLE);
                views.audioBar.setVisibility(View.GONE);
                views.voiceRow.setVisibility(View.GONE);
                views.advancedRow.setVisibility(View.VISIBLE);
            } else {
                views.primaryControls.setVisibility(View.GONE);
                views.audioBar.setVisibility(View.VISIBLE);
                views.voiceRow.setVisibility(View.VISIBLE);
                views.advancedRow.setVisibility(View.GONE);
            }
            views.advancedContainer.setVisibility(View.VISIBLE);
        } else {
            setControlsVisible(true);
        }
    }

    /*
     * Other helpers
     */
    private void styleMenuButton(CircleButton button, int drawableId) {
        // The normal background uses the video colour while video is in use; the other colours are
        // fixed.
        Resources r = context.getResources();
        button.setStroke(r.getColor(R.color.call_menu_default_stroke_color));
        button.setDisabledStroke(r.getColor(R.color.call_menu_default_disabled_stroke_color));
        if (isVideoCall() || isVideoOn()) {
            button.setBackgroundNormalColor(r.getColor(R.color.call_menu_default_bg_video_normal_color));
        } else {
            button.setBackgroundNormalColor(r.getColor(R.color.call_menu_default_bg_normal_color));
        }
        button.setBackgroundPressedColor(r.getColor(R.color.call_menu_default_bg_pressed_color));
        button.setBackgroundSelectedColor(r.getColor(R.color.call_menu_default_bg_selected_color));
        button.setBackgroundDisabledColor(r.getColor(R.color.call_menu_default_bg_disabled_color));
        button.setImageResource(drawableId);
    }

    /**
     * Same as styleMenuButton, but the normal background is the plain one whatever the call type.
     */
    private void styleEndButton(CircleButton button, int drawableId) {
        Resources r = context.getResources();
        button.setStroke(r.getColor(R.color.call_menu_default_stroke_color));
        button.setDisabledStroke(r.getColor(R.color.call_menu_default_disabled_stroke_color));
        button.setBackgroundNormalColor(r.getColor(R.color.call_menu_default_bg_normal_color));
        button.setBackgroundPressedColor(r.getColor(R.color.call_menu_default_bg_pressed_color));
        button.setBackgroundSelectedColor(r.getColor(R.color.call_menu_default_bg_selected_color));
        button.setBackgroundDisabledColor(r.getColor(R.color.call_menu_default_bg_disabled_color));
        button.setImageResource(drawableId);
    }

    @Override
    public void onAnswer() {
        sendEvent("answer_default");
    }

    /**
     * Sends the same event as onAnswer, so the listener cannot tell the two apart.
     */
    @Override
    public void onAnswerVideo() {
        sendEvent("answer_default");
    }

    @Override
    public void onAnswerCameraOff() {
        sendEvent("answer_camera_off");
    }

    @Override
    public void onDecline() {
        sendEvent("answer_decline");
    }

    /**
     * True only when the contact list and its adapter are bound, the list is visible and the
     * adapter holds at least one entry; an empty list counts as not shown.
     */
    private boolean isPreviewShown() {
        return views.contactList != null && views.contactList.getVisibility() == View.VISIBLE && views.listAdapter != null && views.listAdapter.getCount() > 0;
    }

    /**
     * Reverse of the advanced-more animation: both rotate views move up from their place by the
     * stacked offsets, and the layout is reset with applyCallLayout when set A ends. Here size
     * comes from the buttons-size dimension rather than a fixed 60 dp.
     */
    public void animateAdvancedButtons() {
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        final AlphaAnimation alpha = new AlphaAnimation(1f, 1f);
        alpha.setDuration(300);
        alpha.setInterpolator(interpolator);
        views.advancedContainer.startAnimation(alpha);


        final float margin = context.getResources().getDimension(R.dimen.call_advanced_buttons_margin);
        final float size = context.getResources().getDimension(R.dimen.call_advanced_buttons_size);

        final TranslateAnimation animationA = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.f, TranslateAnimation.RELATIVE_TO_SELF,
                0.f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -(margin / size + 1f)
        );
        animationA.setDuration(300);

        final AnimationSet setA = new AnimationSet(true);
        setA.setDuration(300);
        setA.addAnimation(animationA);
        setA.addAnimation(alpha);
        setA.setInterpolator(interpolator);
        setA.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                applyCallLayout(isVideoCall());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        final TranslateAnimation animationB = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.f, TranslateAnimation.RELATIVE_TO_SELF,
                0.f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -(margin / size * 2 + 2f)
        );
        animationB.setDuration(300);

        final AnimationSet setB = new AnimationSet(true);
        setB.setDuration(300);
        setB.addAnimation(animationB);
        setB.addAnimation(alpha);
        setB.setInterpolator(interpolator);
        views.rotateViewA.startAnimation(setA);
        views.rotateViewB.startAnimation(setB);
    }

    // hides the menu panel and lays out the controls for the current call type
    private void hideMenuPanel() {
        // Cleared here and set again by applyCallLayout.
        menuShown = false;
        views.menuPanel.setVisibility(View.INVISIBLE);
        views.controlsContainer.setVisibility(View.VISIBLE);
        updateHd265Indicator();
        views.connectingView.setVisibility(View.INVISIBLE);
        views.connectedBar.setVisibility(View.VISIBLE);
        // Unlike setConnectedLayout, the voice branch here leaves primaryControls as it was.
        if (isVideoCall()) {
            views.primaryControls.setVisibility(View.VISIBLE);
            views.audioBar.setVisibility(View.GONE);
            views.voiceRow.setVisibility(View.GONE);
            views.advancedRow.setVisibility(View.VISIBLE);
        } else {
            views.audioBar.setVisibility(View.VISIBLE);
            views.voiceRow.setVisibility(View.VISIBLE);
            views.advancedRow.setVisibility(View.GONE);
        }
        views.advancedContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the menu panel and lays out for the given call type. While the preview shows, the
     * video branch hides the advanced and status rows, and the voice branch leaves connectingView,
     * controlsContainer and voiceRow untouched.
     */
    public void applyCallLayout(boolean isVideoCall) {
        menuShown = true;
        views.menuPanel.setVisibility(View.VISIBLE);
        if (isVideoCall) {
            views.connectedBar.setVisibility(View.INVISIBLE);
            views.primaryControls.setVisibility(View.VISIBLE);
            views.advancedContainer.setVisibility(View.VISIBLE);
            views.audioBar.setVisibility(View.GONE);
            views.voiceRow.setVisibility(View.GONE);
            if (isPreviewShown()) {
                views.advancedRow.setVisibility(View.INVISIBLE);
                views.controlsContainer.setVisibility(View.VISIBLE);
                views.statusRow.setVisibility(View.INVISIBLE);
                views.connectingView.setVisibility(View.GONE);
            } else {
                views.advancedRow.setVisibility(View.VISIBLE);
                views.controlsContainer.setVisibility(View.VISIBLE);
                updateHd265Indicator();
                views.connectingView.setVisibility(View.GONE);
            }
        } else {
            views.advancedRow.setVisibility(View.GONE);
            views.primaryControls.setVisibility(View.INVISIBLE);
            views.connectedBar.setVisibility(View.INVISIBLE);
            views.advancedContainer.setVisibility(View.VISIBLE);
            views.audioBar.setVisibility(View.INVISIBLE);
            if (!isPreviewShown()) {
                views.connectingView.setVisibility(View.GONE);
                views.controlsContainer.setVisibility(View.VISIBLE);
                updateHd265Indicator();
                views.voiceRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /*--------------HD265--------------*/
    public void enableHd265() {
        // Reports the event, starts the HD265 sync for this call and marks the button. It then
        // plays a slide-out on the HD265 panel, which is visible only while the animation runs.
        Context context = this.context;
        Analytics.refresh();
        UmengAnalytics.onEvent(context, "HDplus", (String) null);
        LayerSyncManager.syncStart(callId, "sync_HD265");
        views.hd265Button.setSelected(true);
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.right_slide_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                views.hd265Panel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                views.hd265Panel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        views.hd265Panel.startAnimation(animation);
    }

    private static final String KEY_HD_265_CLICKED = "key_hd_265_clicked";

    /**
     * Public read of the first-click flag that onClick stores.
     */
    public static boolean isHd265Clicked(Context context) {
        return readHd265Clicked(context);
    }

    private static boolean readHd265Clicked(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_HD_265_CLICKED, false);
    }

    /*
     * dialogs
     */
    private static final String KEY_NIGHT_VISION_DIALOG_SHOWED = "key_night_vision_dialog_showed";
    /**
     * Preference flags stored when each introduction dialog is dismissed; shouldShowDialog skips a
     * dialog once its flag is true.
     */
    private static final String KEY_DOODLE_DIALOG_SHOWED = "key_doodle_dialog_showed";
    private static final String KEY_GAME_DIALOG_SHOWED = "key_game_dialog_showed";
    private static final String KEY_VIDEO_RECORD_DIALOG_SHOWED = "key_video_record_dialog_showed";
    private static final String KEY_VOICE_RECORD_DIALOG_SHOWED = "key_voice_record_dialog_showed";

    public void dismissDoodleDialog() {
        if (doodleDialog != null && doodleDialog.isShowing()) {
            doodleDialog.dismiss();
        }
    }

    public void dismissGameDialog() {
        if (gameDialog != null && gameDialog.isShowing()) {
            gameDialog.dismiss();
        }
    }

    /**
     * Built fresh on each call. OK schedules the pager reset and sends the record event, and any
     * dismissal, whether from OK or Cancel, stores the matching flag so the dialog is not shown
     * again.
     */
    private void showRecordDialog(final boolean isVideo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(isVideo ? R.string.Video_recording_introduce_title : R.string.Voice_recording_introduce_title)
                .setMessage(isVideo ? R.string.Video_recording_introduce_message : R.string.Voice_recording_introduce_message)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scheduleAutoHide();
                        sendEvent(isVideo ? "video_record" : "voice_record");
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(isVideo ?
                                KEY_VIDEO_RECORD_DIALOG_SHOWED : KEY_VOICE_RECORD_DIALOG_SHOWED, true).apply();
                    }
                });
        if (isVideo) {
            videoRecordDialog = builder.create();
            videoRecordDialog.show();
        } else {
            voiceRecordDialog = builder.create();
            voiceRecordDialog.show();
        }
    }

    public void dismissRecordDialogs() {
        if (videoRecordDialog != null && videoRecordDialog.isShowing()) {
            videoRecordDialog.dismiss();
        }
        if (voiceRecordDialog != null && voiceRecordDialog.isShowing()) {
            voiceRecordDialog.dismiss();
        }
    }

    public void dismissNightVisionDialog() {
        if (nightVisionDialog != null && nightVisionDialog.isShowing()) {
            nightVisionDialog.dismiss();
        }
    }

    public void dismissLiveVideoDialog() {
        if (liveVideoDialog != null && liveVideoDialog.isShowing()) {
            liveVideoDialog.dismiss();
        }
    }

    /**
     * Toggles the live-video selection first so that isVideoOn sees the new state. Turning it on
     * hides the video panel; turning it off shows the panel again unless video is shared. Then
     * live_video is sent.
     */
    void startLiveVideo() {
        boolean enabled = !views.liveVideoButton.isSelected();
        setLiveVideoSelected(enabled);
        setVideoViewVisible(!isVideoOn());
        sendEvent("live_video");
    }

    /**
     * True only if the key was never stored as true and JApplication does not report the
     * introduction as shown; the argument context reads the key, and the field context is used for
     * the introduction check.
     */
    private boolean shouldShowDialog(Context context, String key) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false)
                && !JApplication.isIntroductionShown(this.context);
    }

    public void onVoiceRecordClick() {
        if (shouldShowDialog(context, KEY_VOICE_RECORD_DIALOG_SHOWED)) {
            showRecordDialog(false);
        } else {
            scheduleAutoHide();
            sendEvent("voice_record");
        }
    }

    public void onVideoRecordClick() {
        if (shouldShowDialog(context, KEY_VIDEO_RECORD_DIALOG_SHOWED)) {
            showRecordDialog(true);
        } else {
            scheduleAutoHide();
            sendEvent("video_record");
        }
    }

    /**
     * Starting asks for confirmation every time, with no stored flag; stopping toggles at once.
     */
    public void onLiveVideoClick() {
        if (!isLiveVideoSelected()) {
            liveVideoDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.Start_live_video_title)
                    .setMessage(R.string.Start_live_video_content)
                    .setNegativeButton(R.string.Cancel, null)
                    .setPositiveButton(R.string.Start, (dialog, which) -> startLiveVideo())
                    .create();
            liveVideoDialog.show();
        } else {
            startLiveVideo();
        }
    }

    /*
     * Event / listener handling
     */
    private void sendEvent(String eventName, String... data) {
        // Logs and forwards the event with any extra data; with no listener, nothing is logged or
        // sent.
        if (listener != null) {
            DebugLog.info("OperationLayer", "send event: " + eventName);
            listener.send(eventName, data);
        }
    }

    /**
     * Stores true under its key on any dismissal, which is what makes each introduction dialog
     * appear only once.
     */
    final class MyDismissListener implements DialogInterface.OnDismissListener {
        final String key;

        MyDismissListener(String key) {
            this.key = key;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).apply();
        }
    }

    /**
     * Holds the panel weakly so the dialog's button does not keep it reachable; a click after the
     * panel has been collected does nothing.
     */
    private static class MyOKListener implements DialogInterface.OnClickListener {

        private final WeakReference<CallControlPanel2> panelRef;
        private final String event;

        private MyOKListener(CallControlPanel2 panel, String event) {
            panelRef = new WeakReference<>(panel);
            this.event = event;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            CallControlPanel2 panel = panelRef.get();
            if (panel == null) return;
            panel.sendEvent(event);
        }
    }

    /*
     * event listener
     */
    public interface CallEventListener {
        /**
         * Receives the event name plus optional extras, such as the game name sent by
         * startFlappyGame.
         */
        void send(String event, String... data);
    }

    /**
     * encapsulates all view references
     */
    public static final class CallViews {

        public View topContainer;
        public ListView contactList;
        public CallListAdapter listAdapter;
        public View previewContainer;
        public View mainPanel;
        public View sideRow;
        public TextView statusText;
        public Chronometer callTimer;
        public View menuPanel;
        public View rightPanelSecondary;

        public CircleButton doodleButton;
        public CircleButton hd265Button;
        public CircleButton recordVideoButton;
        public CircleButton imageShareButton;
        public CircleButton gameButton;
        public CircleButton nightVisionButton;
        public CircleButton liveVideoButton;
        public CircleButton advancedMoreButton;
        public CircleButton recordVoiceButton;
        public View hd265Indicator;
        public View hd265Panel;
        public View rotateViewA;
        public View rotateViewB;
        public View controlsContainer;
        public View advancedContainer;
        public View primaryControls;

        public View audioBar;
        public View connectedBar;
        public View connectingView;
        public View statusRow;
        public View advancedRow;
        public View voiceRow;
        public View infoPanel;
        public View buttonRowLeft;
        public View buttonRowRight;
        public View advancedPanel;
        public View secondaryPanel;
        public View redialPanel;

        public CircleButton endButton;
        public CircleButton endNormalButton;
        public CircleButton muteButton;
        public CircleButton speakerButton;
        public CircleButton messageButton;
        public CircleButton messageButtonAlt;
        public CircleButton phoneButton;

        public TextView audioLabel;
        public TextView speakerLabel;
        public TextView muteLabel;
        public TextView endLabel;
        public View slideHint;
        public CallIncomingSlideView slideView;
        public View callerView;

        public CircleButton frontRearButton;
        public CircleButton phoneVideoButton;
        public CircleButton phoneVoiceButton;

        public TextView inviteLabel;
        public TextView cameraLabel;
        public TextView addLabel;
        public TextView declineLabel;
        public TextView recordLabel;
        public TextView doodleLabel;
        public TextView redialLabel;
        public TextView callLabel;
        public TextView endLabel2;
        public TextView hintLabel;
        public TextView switchLabel;
        public TextView phoneLabel;
        public TextView hintText;
        public TextView timerLabel;

        /**
         * Side margins for tablets in portrait and in landscape; applyOverlayMargins and
         * applyPadding pick one from appContext's current orientation.
         */
        public int margin;
        public int landscapeMargin;
        public boolean isTablet;
        public Context appContext;
        /**
         * Paged button area: setPagerEnabled and lockPager turn scrolling off, and resetPager
         * returns it to page 0.
         */
        public TwoStateScrollViewPager pager;
        public CirclePageIndicator pageIndicator;
        public View leftPanel;
        public View rightPanel;

        public View fadeView;
        public View bottomBar;
        public View endButtonRow;
        public View localCameraView;
        public View videoPanel;
        public View cameraToggle;
        public View cameraOffView;
        public View timerRow;
        public View extraRow;
        public View voiceHint;
        public View hdHint;
        public View recordHint;
        public View extraHint;
        public View bottomHint;
        public View overlayHint;

        public CircleButton switchToVoiceButton;
        public CircleButton minimizeButton;
        public CircleButton cameraOffButton;
        public CircleButton addCallButton;
        public CircleButton switchCameraButton;
        public CircleButton cameraOnButton;
        public CircleButton redialButton;
        public CircleButton inviteButton;
        public CircleButton declineTextButton;
        public CircleButton cameraOffSecondary;
        public CircleButton addCallSecondary;

        /**
         * Only CallControlPanel2 can create the holder, and every reference starts unset.
         */
        private CallViews() {}

        /**
         * Tablets only: gives the slide view equal left and right margins for the current
         * orientation, which requires RelativeLayout params.
         */
        public void applyOverlayMargins() {
            if (!isTablet) return;
            if (slideView == null) return;
            int pad = appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? margin : landscapeMargin;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slideView.getLayoutParams();
            lp.leftMargin = pad;
            lp.rightMargin = pad;
            slideView.setLayoutParams(lp);
        }

        /**
         * Tablets only: applies the orientation margin to both sides of the main panel and as
         * horizontal padding on both side panels, keeping their vertical padding.
         */
        public void applyPadding() {
            if (isTablet) {
                int pad = appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? margin : landscapeMargin;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainPanel.getLayoutParams();
                lp.rightMargin = pad;
                lp.leftMargin = pad;
                leftPanel.setPadding(pad, leftPanel.getPaddingTop(), pad, leftPanel.getPaddingBottom());
                rightPanel.setPadding(pad, rightPanel.getPaddingTop(), pad, rightPanel.getPaddingBottom());
                mainPanel.setLayoutParams(lp);
            }
        }

        /**
         * Tablets only: on API 17 and later the margin end is set to the same value, so
         * relative-margin layouts agree with the right margin.
         */
        public void applyRightMargin() {
            if (isTablet) {
                Resources resources = appContext.getResources();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPanelSecondary.getLayoutParams();
                lp.rightMargin = resources.getDimensionPixelSize(R.dimen.call_advanced_buttons_margin_right);
                if (SdkVersion.isSdkAtLeast(17)) {
                    lp.setMarginEnd(lp.rightMargin);
                }
                rightPanelSecondary.setLayoutParams(lp);
            }
        }

        /**
         * Disabling returns to page 0 before locking, so a locked pager shows the first page;
         * enabling leaves the page as it is.
         */
        public static void setPagerEnabled(CallViews view, boolean enabled) {
            if (enabled) {
                view.pageIndicator.setVisibility(View.VISIBLE);
                view.pager.setScrollable(true);
            } else {
                view.pageIndicator.setVisibility(View.INVISIBLE);
                view.pager.setCurrentItem(0);
                view.pager.setScrollable(false);
            }
        }
    }

    public static final class CallPagerAdapter extends PagerAdapter {

        /**
         * Pages shown by the adapter; null means zero pages.
         */
        public List<View> pageViews;

        private CallPagerAdapter() {}

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because instantiateItem returns the page view itself as its key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the view up by position in pageViews rather than using the key object.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * resets the pager when its delayed message arrives
     */
    public static final class CallHandler extends Handler {

        private WeakReference<CallControlPanel2> panel;

        public CallHandler(CallControlPanel2 panel) {
            this.panel = new WeakReference<>(panel);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the panel has been collected; other message codes are ignored.
            CallControlPanel2 panel = this.panel.get();
            if (panel == null) return;
            switch (msg.what) {
                case CallControlPanel2.MSG_RESET_PAGER:
                    panel.resetPager();
                    break;
            }
        }
    }
}
