/*
 * Realm transaction that finds a CallLog by messageId plus uid and sets its state to 104; if no
 * log matches nothing changes.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.message.CallLog;

import io.realm.Realm;

final class MarkMessageSentTransaction implements Realm.Transaction {
    private final String messageId;
    private final String uid;

    MarkMessageSentTransaction(String messageId, String uid) {
        this.messageId = messageId;
        this.uid = uid;
    }

    @Override
    public void execute(Realm realm) {
        final String messageId = this.messageId;
        final String uid = this.uid;

        CallLog callLog = realm.where(CallLog.class)
            .equalTo("messageId", messageId)
            .equalTo("uid", uid)
            .findFirst();
        // No current state is checked here, unlike MarkMessageFailedTransaction, so any state is
        // overwritten with 104.
        if (callLog != null) {
            callLog.setMessageId(messageId);
            callLog.setState(104);
        }
    }
}
