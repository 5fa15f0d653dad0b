/*
 * Realm transaction that finds a CallLog by messageId plus uid and sets its state to 101. A log
 * already at 104 is left alone, and if no log matches nothing changes.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.message.CallLog;

import io.realm.Realm;

final class MarkMessageFailedTransaction implements Realm.Transaction {
    private final String messageId;
    private final String uid;

    MarkMessageFailedTransaction(String messageId, String uid) {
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
        // The 104 check keeps a log that has already reached that state from being moved back to
        // 101.
        if (callLog != null && callLog.getState() != 104) {
            callLog.setMessageId(messageId);
            callLog.setState(101);
        }
    }
}
