/*
 * A Realm transaction for ACTION_CALL_SOURCE. It stores the value passed as sessionId as the call
 * source of the last call log, in result order, whose uid matches.
 */
package com.zenrimex.cyvabex.message;

import io.realm.Realm;
import io.realm.RealmResults;

final class SetCallSourceTransaction implements Realm.Transaction {

    final CallLogManager2.CallLogHandler handler;
    final String uid;
    final int sessionId;

    SetCallSourceTransaction(CallLogManager2.CallLogHandler handler, String uid, int sessionId) {
        this.handler = handler;
        this.uid = uid;
        this.sessionId = sessionId;
    }

    @Override public final void execute(Realm transaction) {
        RealmResults<CallLog> logs = transaction.where(CallLog.class).equalTo("uid", uid).findAll();
        // With no matching log, nothing changes.
        if (logs.size() > 0) {
            CallLog callLog = logs.get(logs.size() - 1);
            if (callLog != null) {
                callLog.setCallSource(sessionId);
            }
        }
    }
}
