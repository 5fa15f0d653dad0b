/*
 * A Realm transaction run on the call log handler thread. It marks every unread call log of type 0
 * or 1 as read and leaves other types alone. ClearCallLogTask is posted after it.
 */
package com.zenrimex.cyvabex.message;

import java.util.Iterator;

import io.realm.Realm;

final class MarkAllCallsReadTransaction implements Realm.Transaction {

    final CallLogManager2.CallLogHandler handler;

    MarkAllCallsReadTransaction(CallLogManager2.CallLogHandler handler) {
        this.handler = handler;
    }

    @Override public final void execute(Realm transaction) {
        Iterator<CallLog> it =
                transaction.where(CallLog.class)
                        .equalTo("read", false)
                        .in("type", new Integer[]{1, 0})
                        .findAll()
                        .iterator();
        while (it.hasNext()) {
            CallLog call = it.next();

            call.setRead(true);
        }
    }
}
