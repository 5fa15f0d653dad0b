/*
 * Records the result of a resent text inside a RealmTask. MtcImSendTextOkNotification marks the
 * log sent with the message id parsed from the payload, refreshes the conversation and logs
 * success. Any other notification name counts as failure: state 102, MessageStorage.markFailed, a
 * notification, a conversation refresh and a failure log, in that order.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.notify.NotificationManagerHelper;
import com.zenrimex.cyvabex.data2.RealmTask;

final class ResendTextCallbackTask extends RealmTask<CallLog> {

    final ResendTextCallback callback;
    final String notificationName;
    final String payload;

    ResendTextCallbackTask(ResendTextCallback resendTextCallback, CallLog log, String notificationName, String userInfo) {
        super(log);
        callback = resendTextCallback;
        this.notificationName = notificationName;
        payload = userInfo;
    }

    @Override
    protected void execute(final CallLog ourLog) {
        if ("MtcImSendTextOkNotification".equals(notificationName)) {
            ourLog.setState(1);
            // Success sets state 1 and passes the payload's message id ("" if unparsable) to
            // markLogSent.
            MessageStorage.markLogSent(realm, MessageManager.parseMessageId(payload), ourLog);

            ConversationManager3.onMessageSaved(realm, ourLog);

            MessageLogger.logTextResultOk(ourLog.getUid());
        } else {
            ourLog.setState(102);
            MessageStorage.markFailed(realm, ourLog);
            NotificationManagerHelper.notifyForMessageWithRealm(realm, ourLog);
            ConversationManager3.onMessageSaved(realm, ourLog);
            MessageLogger.logTextResultFail(ourLog.getUid(), "failMtcDidFailNotification");
        }
    }
}
