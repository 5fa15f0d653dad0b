/*
 * Applies the outcome of a forwarded-link send to the stored call log inside one explicit Realm
 * transaction. The success notification sets state 101 and any other name sets 102, and the
 * updated row is then reported to the conversation manager.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.data2.RealmTaskWithResult;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;

final class ForwardLinkResultTask extends RealmTaskWithResult<CallLog> {
    final ForwardLinkCallback callback;
    final String notifyName;
    final String payload;

    ForwardLinkResultTask(ForwardLinkCallback callback, CallLog message, String notifyName, String payload) {
        super(message);
        this.callback = callback;
        this.notifyName = notifyName;
        this.payload = payload;
    }

    @Override
    protected void execute(CallLog result) {
        realm.beginTransaction();
        try {
            CallLog updated;
            // Only this exact name counts as success; any other name, null included, takes the
            // failure branch.
            if ("MtcImSendInfoOkNotification".equals(notifyName)) {
                // send success
                updated = CallLog.updateState(realm, result.getLogId(), 101);
                // updateState can return null; the message id is then not set, but success is
                // still logged from the task's own log.
                if (updated != null) {
                    updated.setMessageId(MessageManager.parseMessageId(payload));
                }
                MessageLogger.logMessageResultOk(result);
            } else {
                // send fail
                updated = CallLog.updateState(realm, result.getLogId(), 102);
                MessageLogger.logMessageResultFail(result, "failMtcDidFailNotification");
            }
            if (updated != null) {
                ConversationManager3.onMessageSaved(realm, updated.copy());
            }
            realm.commitTransaction();
        } catch (Throwable th) {
            th.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }
}
