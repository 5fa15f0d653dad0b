/*
 * Records the result of a newly sent text. MtcImSendTextOkNotification sets state 101, marks the
 * log sent with the payload's message id, refreshes the conversation and logs success. Any other
 * notification name sets state 102, marks the log failed, refreshes the conversation, raises a
 * notification and logs failMtcDidFailNotification.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.notify.NotificationManagerHelper;
import com.zenrimex.cyvabex.data2.RealmTask;

final class SendTextCallbackTask extends RealmTask<CallLog> {
    final SendTextCallback callback;
    final String notificationName;
    final String payload;

    SendTextCallbackTask(SendTextCallback sendTextCallback, CallLog log, String notificationName, String userInfo) {
        super(log);
        callback = sendTextCallback;
        this.notificationName = notificationName;
        payload = userInfo;
    }

    @Override
    protected void execute(final CallLog ourLog) {
        if ("MtcImSendTextOkNotification".equals(notificationName)) {
            ourLog.setState(101);
            // Success sets state 101 and passes the payload's message id ("" if unparsable) to
            // markLogSent.
            MessageStorage.markLogSent(realm, MessageManager.parseMessageId(payload), ourLog);

            ConversationManager3.onMessageSaved(realm, ourLog);

            MessageLogger.logTextResultOk(ourLog.getUid());
        } else {
            ourLog.setState(102);
            MessageStorage.markFailed(realm, ourLog);
            ConversationManager3.onMessageSaved(realm, ourLog);
            NotificationManagerHelper.notifyForMessageWithRealm(realm, ourLog);
            MessageLogger.logTextResultFail(ourLog.getUid(), "failMtcDidFailNotification");
        }
    }
}
