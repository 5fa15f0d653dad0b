/*
 * Stores a forwarded-link message and sends it as a "Link" info message. A ForwardLinkCallback is
 * registered so that the result notification later drives ForwardLinkResultTask. The JSON metadata
 * carries the sender display name and, for group chats, the group name. A failed local insert
 * stops before any send.
 */
package com.zenrimex.cyvabex.cloud;

import android.text.TextUtils;

import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.data2.RealmTaskWithResult;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.MtcNotify;

import org.json.JSONException;
import org.json.JSONObject;

final class ForwardLinkTask extends RealmTaskWithResult<CallLog> {

    ForwardLinkTask(CallLog callLog) {
        super(callLog);
    }

    @Override
    protected void execute(CallLog result) {
        // Nothing is sent when the message could not be stored.
        if (MessageStorage.addMessageIfAbsent(realm, result) == null) {
            DebugLog.info("MtcUserManager", "forward link failed, could not add message, " + result.toString());
            MessageLogger.logMessageFail(result, "failAddLogToRealm");
            return;
        }
        MessageManager.updateMessage(realm, result);
        JSONObject metadataJson = new JSONObject();
        try {
            // Defaults to the login name; the group branch below may replace it.
            metadataJson.put("MtcImDisplayNameKey", UserIdHelper.getLoginName());

            // Fill group name if group chat
            if (MtcGroup.Mtc_GroupIsValidGroupId(result.getUid()) && !TextUtils.isEmpty(result.getGroupName())) {
                JSONObject userDataJson = new JSONObject();
                userDataJson.put("GroupName", result.getGroupName());
                // Stored as a JSON string nested in the outer object rather than as an object, so
                // the field holds escaped text such as {"GroupName":"Team"}.
                metadataJson.put("MtcImUserDataKey", userDataJson.toString());

                // The member is looked up by the group uid; when one is found, its name overrides
                // the display name.
                ServerMember member = ServerMember.findByIdentifier(realm, result.getUid());
                if (member != null) {
                    metadataJson.put("MtcImDisplayNameKey", member.getName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ForwardLinkCallback callback = new ForwardLinkCallback(this, result);
        // The returned client id links this send to the callback, and the same id is needed to
        // remove it again.
        int client = MtcNotify.addCallback(callback);
        MessageLogger.logMessageSent(result);
        int ret = MtcIm.Mtc_ImSendInfo(client, result.getUid(),
                "Link", result.getContent(), metadataJson.toString());

        // ZFAILED is logged, drops the callback and marks the log failed here; no result task is
        // posted.
        if (ret == Mtc.ZFAILED) {
            MtcNotify.removeCallback(client, callback);
            MessageStorage.markFailed(realm, result);
            MessageLogger.logMessageResultFail(result, "failMtcImSend");
            DebugLog.info("MtcUserManager", "forward link failed, invoke MtcIm.Mtc_ImSendInfo failed, " + result.toString());
        }
    }
}
