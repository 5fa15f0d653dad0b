/*
 * Marks a new text as failed after Mtc_ImSendText returned ZFAILED: state 102 is set and written
 * through markFailed, then the conversation is refreshed and a notification raised.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.notify.NotificationManagerHelper;
import com.zenrimex.cyvabex.data2.RealmTask;

final class SendTextFailedTask extends RealmTask<CallLog> {

    final SendTextTask task;

    SendTextFailedTask(SendTextTask task, final CallLog logToUpdate) {
        super(logToUpdate);
        this.task = task;
    }

    @Override
    protected void execute(CallLog call) {
        call.setState(102);
        MessageStorage.markFailed(realm, call);

        ConversationManager3.onMessageSaved(realm, call);
        NotificationManagerHelper.notifyForMessageWithRealm(realm, call);
    }
}
