/*
 * Records the outcome of a link resend in Realm. MtcUserManager$10$1 captures the notification
 * name and data and passes them in. On the ok notification, execute sets the CallLog found by log
 * id to state 101 and stores the server message id; on any other notification it sets state 102.
 * In both cases it then hands a copy of the log to ConversationManager3.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;

final class MtcUserManager$10$1$1 extends RealmTask {
    final MtcUserManager$10$1 listener;
    final String notification;
    final String notificationData;

    MtcUserManager$10$1$1(MtcUserManager$10$1 mtcUserManager$10$1, CallLog callLog, String notification, String data) {
        super(callLog);
        this.listener = mtcUserManager$10$1;
        this.notification = notification;
        this.notificationData = data;
    }

    @Override
    protected final void execute(Object argObj) {
        CallLog callLog = (CallLog) argObj;
        this.realm.beginTransaction();
        try {
            CallLog message;
            if ("MtcImSendInfoOkNotification".equals(this.notification)) {
                // updateState may return null when no log matches. In that case no message id is
                // set and the conversation is not updated, but the result is still logged and the
                // transaction committed.
                message = CallLog.updateState(this.realm, callLog.getLogId(), 101);
                if (message != null) {
                    message.setMessageId(MessageManager.parseMessageId(this.notificationData));
                }
                MessageLogger.logMessageResultOk(callLog);
            } else {
                message = CallLog.updateState(this.realm, callLog.getLogId(), 102);
                MessageLogger.logMessageResultFail(callLog, "failMtcDidFailNotification");
            }
            if (message != null) {
                ConversationManager3.onMessageSaved(this.realm, message.copy());
            }
            this.realm.commitTransaction();
        } catch (Throwable th) {
            if (this.realm.isInTransaction()) {
                this.realm.cancelTransaction();
            }
        }
    }
}
