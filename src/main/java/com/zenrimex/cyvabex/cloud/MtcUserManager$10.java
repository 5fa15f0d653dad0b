/*
 * Resends a link message held in a CallLog from inside a Realm task. It marks the log pending,
 * builds a JSON payload with the display name and, for groups, the group name. It then registers
 * MtcUserManager$10$1 and calls Mtc_ImSendInfo with the log's media path as the info, so the
 * result arrives later through that callback.
 */
package com.zenrimex.cyvabex.cloud;

import android.text.TextUtils;

import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.MtcNotify;

import org.json.JSONException;
import org.json.JSONObject;

final class MtcUserManager$10 extends RealmTask {
    MtcUserManager$10(CallLog callLog) {
        super(callLog);
    }

    @Override
    protected final void execute(Object argObj) {
        CallLog callLog = (CallLog) argObj;
        MessageStorage.markPending(this.realm, callLog);
        // A JSONException is only printed; the send still goes ahead with whatever keys were put
        // before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcImDisplayNameKey", UserIdHelper.getLoginName());
            // Group data is added only when the target is a valid group id and the group name is
            // not empty. Example: group name "Team" puts the string {"GroupName":"Team"} under
            // MtcImUserDataKey as text, not as a nested object.
            if (MtcGroup.Mtc_GroupIsValidGroupId(callLog.getTargetId()) && !TextUtils.isEmpty(callLog.getGroupName())) {
                JSONObject userDataJson = new JSONObject();
                userDataJson.put("GroupName", callLog.getGroupName());
                jsonObject.put("MtcImUserDataKey", userDataJson.toString());
                // The ServerMember found by the target id replaces the login name as display name;
                // if none is found, the login name stays.
                ServerMember member = ServerMember.findByIdentifier(this.realm, callLog.getTargetId());
                if (member != null) {
                    jsonObject.put("MtcImDisplayNameKey", member.getName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String mimePayload = jsonObject.toString();
        // The callback is registered before the send so the result notification can be routed to
        // it by id. On ZFAILED this method removes the callback, marks the log failed and logs.
        MtcUserManager$10$1 callback = new MtcUserManager$10$1(this, callLog);
        int callbackId = MtcNotify.addCallback(callback);
        MessageLogger.logMessageSent(callLog);
        if (MtcIm.Mtc_ImSendInfo(callbackId, callLog.getTargetId(), "Link", callLog.getMediaPath(), mimePayload) == Mtc.ZFAILED) {
            MtcNotify.removeCallback(callbackId, callback);
            MessageStorage.markFailed(this.realm, callLog);
            MessageLogger.logMessageResultFail(callLog, "failMtcImSend");
            DebugLog.info("MtcUserManager", "resend link failed, invoke MtcIm.Mtc_ImSendInfo failed, " + callLog.toString());
        }
    }
}
