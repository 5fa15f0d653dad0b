/*
 * Records the result of a stored meeting info. MtcImSendInfoOkNotification sets state 101, marks
 * the log sent with the payload's message id, refreshes the conversation and logs success. Any
 * other notification name sets state 102, marks the log failed, refreshes the conversation before
 * raising a notification, and logs failMtcDidFailNotification.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.notify.NotificationManagerHelper;
import com.zenrimex.cyvabex.data2.RealmTask;

final class SendMeetingInfoCallbackTask extends RealmTask<CallLog> {

    final SendMeetingInfoCallback callback;
    final String notificationName;
    final String payload;

    SendMeetingInfoCallbackTask(SendMeetingInfoCallback sendMeetingInfoCallback, CallLog log, String notificationName, String userInfo) {
        super(log);
        callback = sendMeetingInfoCallback;
        this.notificationName = notificationName;
        payload = userInfo;
    }

    @Override
    protected void execute(final CallLog ourLog) {
        if ("MtcImSendInfoOkNotification".equals(notificationName)) {
            ourLog.setState(101);
            // Success sets state 101 and passes the payload's message id ("" if unparsable) to
            // markLogSent.
            MessageStorage.markLogSent(realm, MessageManager.parseMessageId(payload), ourLog);

            ConversationManager3.onMessageSaved(realm, ourLog);

            MessageLogger.logMeetingResultOk();
        } else {
            ourLog.setState(102);
            MessageStorage.markFailed(realm, ourLog);
            ConversationManager3.onMessageSaved(realm, ourLog);
            NotificationManagerHelper.notifyForMessageWithRealm(realm, ourLog);
            MessageLogger.logMeetingResultFail("failMtcDidFailNotification");
        }
    }
}
