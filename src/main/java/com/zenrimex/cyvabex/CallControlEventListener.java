/*
 * Translates the string events sent by the call control panel into actions on the owning
 * CallActivity. Each event name maps to one branch; unknown names are ignored. Most branches call
 * straight into the activity. A few also touch shared call state: the call log handler, the stored
 * CallInfo status, the doodle and game layers held on the activity, and the floating window's
 * state.
 */
package com.zenrimex.cyvabex;

import android.os.Message;

import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.EventBuilder;
import com.zenrimex.cyvabex.call.CallControlPanel2;
import com.zenrimex.cyvabex.call.DoodleLayer;
import com.zenrimex.cyvabex.call2.CallInfo;
import com.zenrimex.cyvabex.message.CallLogManager2;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcUser;

final class CallControlEventListener implements CallControlPanel2.CallEventListener {
    @Override
    public void send(String event, String... param) {
        if ("shown".equals(event)) {
            callActivity.exitImmersiveMode();
            callActivity.updateScreenFlags();
        } else if ("hidden".equals(event)) {
            callActivity.enterImmersiveMode();
            callActivity.updateScreenFlags();
        } else if ("answer_default".equals(event)) {
            // -1 and 2 are passed on to answerCall unchanged; "answer_camera_off" differs from the
            // default answer only by this value.
            callActivity.answerCall(-1);
        } else if ("answer_camera_off".equals(event)) {
            callActivity.answerCall(2);
        } else if ("answer_decline".equals(event)) {
            callActivity.declineCallFromDialog();
            // The same reason code 1002 and empty text go both to the call engine and to the
            // activity's own termination handling.
            MtcCall.Mtc_CallTerm(callActivity.callId2, 1002, "");
            callActivity.terminateCall(callActivity.callId2,
                    1002, "");
        } else if ("end".equals(event)) {
            callActivity.endCallByUser();
        } else if ("mute".equals(event)) {
            callActivity.toggleMuteWithScheduleImmersive();
        } else if ("audio".equals(event)) {
            callActivity.showAudioDialog();
        } else if ("camera_off".equals(event)) {
            callActivity.closeVideo();
        } else if ("camera_on".equals(event)) {
            callActivity.openVideo();
        } else if ("add_call".equals(event)) {
            callActivity.addCall();
        } else if ("switch_front_rear".equals(event)) {
            callActivity.toggleCameraWithPaidFeature();
        } else if ("redial".equals(event)) {
            callActivity.redial();
        } else if ("contacts".equals(event)) {
            callActivity.toggleFriendsList();
        } else if ("video_record".equals(event)) {
            callActivity.videoRecordWithInterval();
        } else if ("voice_record".equals(event)) {
            callActivity.startVoiceRecord();
        } else if ("doodle".equals(event)) {
            callActivity.callController.showLayer(callActivity.audioEventListener);
        } else if ("image_share".equals(event)) {
            callActivity.disableCameraForImageShare();
        } else if ("game".equals(event)) {
            // Without a game id the event does nothing.
            if (param != null && param.length > 0) {
                String gameId = param[0];
                // The id is set before the layer is shown so the layer opens the requested game.
                callActivity.connectionListener.setGameId(gameId);
                callActivity.callController.showLayer(callActivity.connectionListener);
                new EventBuilder().put("call_video_type", callActivity.getCallType());
                Analytics.refresh();
            }
        } else if ("statistic".equals(event)) {
            callActivity.showStatistic();
        } else if ("im".equals(event)) {
            callActivity.showIm();
        } else if ("text_decline".equals(event)) {
            callActivity.rejectCallWithText();
        } else if ("invite".equals(event)) {
            // The user id taken from the call's URI becomes the share text under an invite title
            // and URL.
            String uid = MtcUser.Mtc_UserGetId(callActivity.callInfo.uri);
            ShareSheet.show(callActivity, callActivity.getString(R.string.Invite) + " " + callActivity.callInfo.displayName,
                    new ShareInfo.Builder(2, "call",
                            new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl())
                                    .inviteText)
                            .setText(uid).shareInfo,
                    null);
        } else if ("switch_to_voice".equals(event)) {
            // tell the call log to mark this call as a voice call
            CallLogManager2 callLogManager = CallLogManager2.getInstance();
            String uid = callActivity.callInfo.uid;
            // Message 1010 carries the peer uid with arg1 0 to the call log's handler, which
            // processes it on that handler's thread.
            Message message = Message.obtain(callLogManager.handler);
            message.what = 1010;
            message.obj = uid;
            message.arg1 = 0;
            callLogManager.handler.sendMessage(message);
            // The stored CallInfo for this call is created if missing, then its status is set to
            // 1.
            CallInfo.loadOrCreate(callActivity.callId2).status = 1;
            if (callActivity.callDialog != null) {
                callActivity.callDialog.dismiss();
                callActivity.updateCallTimeOnNotificationAndTitle();
            }
            // Recording is stopped before the video itself, and the views are refreshed once video
            // is off.
            callActivity.stopVideoRecord();
            callActivity.stopVideo();
            callActivity.updateVideoViews();
            DoodleLayer doodleLayer = callActivity.audioEventListener;
            int callId = callActivity.callId2;
            // The doodle layout may not exist yet; when it does it is pointed at the current call
            // id before the layer is hidden.
            if (doodleLayer.doodleLayout != null) {
                doodleLayer.doodleLayout.setCallId(callId);
            }
            callActivity.audioEventListener.hide();
        } else if ("live_video".equals(event)) {
            // Local video is started only while the activity is in the foreground, but the camera
            // choice is reapplied either way.
            if (callActivity.audioController.isLiveVideoSelected()) {
                if (!callActivity.backgrounded) {
                    callActivity.startLocalVideo();
                }
                if (callActivity.useFrontCamera) {
                    callActivity.switchToFrontCamera();
                } else {
                    callActivity.switchToBackCamera();
                }
            } else {
                callActivity.stopVideo();
            }
            callActivity.updateVideoViews();
            callActivity.refreshCallLayers();
            // State 7 is reported to the floating window together with whether video is now
            // enabled.
            FloatWindowService.setCallState(7, callActivity.isVideoEnabled());
        } else if ("launch_info".equals(event)) {
            InfoActivity.startForResult(callActivity, callActivity.callInfo, "call", "CallActivity");
        } else if ("call_phone".equals(event)) {
            String id = UserIdHelper.getIdFromUri(callActivity.callInfo.uri);
            // The kids channel places a phone call directly; other builds open the info settings
            // screen for this contact.
            if (JApplication.isKidsChannel()) {
                callActivity.callPhone(id);
            } else {
                InfoSettingsActivity.startFromAddFriend(callActivity,
                        callActivity.callInfo.displayName, id);
            }
        } else if ("hd265".equals(event)) {
            callActivity.onUpdateVideoLevelToHDFromHand();
        }
    }

    CallControlEventListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    final CallActivity callActivity;
}
