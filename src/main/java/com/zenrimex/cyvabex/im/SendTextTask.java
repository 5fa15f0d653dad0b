/*
 * Creates, stores and sends a new text to a person. The log is built as type 2 from the person's
 * uid, uri and display name and must be added before anything is sent; the conversation is then
 * updated. Group targets add their name to the extra. The result comes through SendTextCallback,
 * and a ZFAILED return removes the callback and queues SendTextFailedTask.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.utils.RealmTaskExecutor;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.ui.MtcNotify;

final class SendTextTask extends RealmTask<Person> {
    final String text;

    SendTextTask(Person model, String text) {
        super(model);
        this.text = text;
    }

    @Override
    protected void execute(final Person person) {
        final String uid = person.uid;
        CallLog callLog = CallLog.createOutgoingCall(uid, person.uri, person.displayName, 2, this.text);

        if (MessageStorage.addMessageIfAbsent(realm, callLog) == null) {
            MessageLogger.logTextFail(callLog.getUid(), "failAddLogToRealm");
            return;
        }
        MessageManager.updateMessage(realm, callLog);

        // A log whose state reads 105 after storing is left unsent here; resendPendingMessages
        // picks up logs in state 105 later.
        if (callLog.getState() == 105) {
            return;
        }
        String toUid = null;
        String groupName = null;
        if (MtcGroup.Mtc_GroupIsValidGroupId(callLog.getUid())) {
            toUid = callLog.getUid();
            groupName = callLog.getGroupName();
        }
        String json = MessageManager.buildSendExtra(realm, callLog.getImdnId(), toUid, groupName);
        SendTextCallback callback = new SendTextCallback(this, callLog);
        int callbackId = MtcNotify.addCallback(callback);

        MessageLogger.logTextSent(callLog.getUid());
        // Sends to the person's uid with the task's own text, not the content read back from the
        // stored log.
        if (MtcIm.Mtc_ImSendText(callbackId, uid, text, json) == Mtc.ZFAILED) {
            MtcNotify.removeCallback(callbackId, callback);
            MessageLogger.logTextResultFail(callLog.getUid(), "failMtcImSend");
            RealmTaskExecutor.execute(new SendTextFailedTask(SendTextTask.this, callLog));
        }
    }
}
