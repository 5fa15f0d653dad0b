/*
 * Stores and sends a meeting info for a group. The group must exist locally and the type 4
 * outgoing log must be added by addMessageIfAbsent; either failure is logged and stops the task
 * before anything is sent. After storing, the conversation is updated and the info is sent with a
 * group extra; SendMeetingInfoCallback receives the result, which SendMeetingInfoCallbackTask
 * writes back to the same log.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.MtcNotify;

final class SendMeetingInfoTask extends RealmTask<String> {
    final String info;

    SendMeetingInfoTask(String model, String info) {
        super(model);
        this.info = info;
    }

    @Override
    protected void execute(String groupId) {
        final GroupEntity group = GroupRepository.findGroup(realm, groupId);
        if (group == null) {
            MessageLogger.logMeetingFail("failDidNotFindServerGroup");
            DebugLog.info("MessageManager", "Send info failed, can not find ServerGroup by group id - " + groupId);
            return;
        }
        String uid = group.getId();
        String groupName = group.getName();
        CallLog callLog = CallLog.createOutgoingCall(uid, null, groupName, 4, info);

        // A null result means the log was not added, and then nothing is sent, so each meeting
        // info this task sends has a stored log for the callback to update.
        if (MessageStorage.addMessageIfAbsent(realm, callLog) == null) {
            MessageLogger.logMeetingFail("failAddLogToRealm");
            DebugLog.info("MessageManager", "Send info failed not saved");
            return;
        }

        MessageManager.updateMessage(realm, callLog);
        String json = MessageManager.buildSendExtra(realm, callLog.getImdnId(), uid, groupName);
        SendMeetingInfoCallback callback = new SendMeetingInfoCallback(this, callLog);
        int callbackId = MtcNotify.addCallback(callback);

        MessageLogger.logMeetingSent();
        // ZFAILED is logged and drops the callback; the log keeps the state it was saved with.
        if (MtcIm.Mtc_ImSendInfo(callbackId, uid, "Meeting", info, json) == Mtc.ZFAILED) {
            MessageLogger.logMeetingResultFail("failMtcImSend");
            MtcNotify.removeCallback(callbackId, callback);
        }
    }
}
