/*
 * Resends a stored text log. The log is marked pending and the conversation refreshed before the
 * send call. Only group logs pass their uid and group name to buildSendExtra, so a one-to-one
 * extra carries just the display name and imdn id. The result comes through ResendTextCallback; if
 * Mtc_ImSendText returns ZFAILED the callback is removed and ResendTextFailedTask is queued
 * instead.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.utils.RealmTaskExecutor;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.ui.MtcNotify;

final class ResendTextTask extends RealmTask<CallLog> {
    ResendTextTask(final CallLog logToUpdate) {
        super(logToUpdate);
    }

    @Override
    protected void execute(final CallLog ourLog) {
        MessageStorage.markPending(realm, ourLog);
        ConversationManager3.onMessageSaved(realm, ourLog);

        String uid = null;
        String groupName = null;
        if (MtcGroup.Mtc_GroupIsValidGroupId(ourLog.getUid())) {
            uid = ourLog.getUid();
            groupName = ourLog.getGroupName();
        }

        // Uses the imdn id already stored on the log, so the resend carries the same id as the
        // first attempt.
        String json = MessageManager.buildSendExtra(realm, ourLog.getImdnId(), uid, groupName);
        final ResendTextCallback callback = new ResendTextCallback(this, ourLog);
        final int callbackId = MtcNotify.addCallback(callback);

        MessageLogger.logTextSent(ourLog.getUid());
        if (MtcIm.Mtc_ImSendText(callbackId, ourLog.getUid(), ourLog.getContent(), json) == Mtc.ZFAILED) {
            MtcNotify.removeCallback(callbackId, callback);
            MessageLogger.logTextResultFail(ourLog.getUid(), "failMtcImSend");
            RealmTaskExecutor.execute(new ResendTextFailedTask(this, ourLog));
        }
    }
}
