/*
 * Sends a meeting info to a group without storing a log. The group is looked up by id, and a
 * missing group ends the task with a logged failure. A type 4 outgoing log is built only to obtain
 * an imdn id for buildSendExtra and is never written. SendMeetingInfoNoSaveCallback only counts
 * the result.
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

final class SendMeetingInfoNoSaveTask extends RealmTask<String> {

    final String info;

    SendMeetingInfoNoSaveTask(String model, String info) {
        super(model);
        this.info = info;
    }

    @Override
    protected void execute(String groupId) {
        final GroupEntity group = GroupRepository.findGroup(realm, groupId);
        if (group == null) {
            MessageLogger.logMeetingFail("failDidNotFindServerGroup");
            DebugLog.info("MessageManager", "Send info without saving failed, can not find ServerGroup by group id - " + groupId);
            return;
        }
        // uid is the stored group's id; it is both the send target and the key for the
        // display-name lookup in buildSendExtra.
        String uid = group.getId();
        String groupName = group.getName();
        CallLog callLog = CallLog.createOutgoingCall(uid, null, groupName, 4, info);
        String json = MessageManager.buildSendExtra(realm, callLog.getImdnId(), uid, groupName);
        SendMeetingInfoNoSaveCallback callback = new SendMeetingInfoNoSaveCallback(this);
        int callbackId = MtcNotify.addCallback(callback);

        MessageLogger.logMeetingSent();
        // ZFAILED is logged and drops the callback.
        if (MtcIm.Mtc_ImSendInfo(callbackId, uid, "Meeting", info, json) == Mtc.ZFAILED) {
            MessageLogger.logMeetingResultFail("failMtcImSend");
            MtcNotify.removeCallback(callbackId, callback);
        }
    }
}
