/*
 * A Realm transaction run on the call log handler thread. It marks as read the unread call logs of
 * type 0 or 1 whose stored uri field equals the given value. The handler then refreshes its Realm
 * and posts NotifyCallReadTask.
 */
package com.zenrimex.cyvabex.message;

import java.util.Iterator;

import io.realm.Realm;

final class MarkUriCallsReadTransaction implements Realm.Transaction {

    final CallLogManager2.CallLogHandler handler;
    final String uri;

    MarkUriCallsReadTransaction(CallLogManager2.CallLogHandler handler, String uri) {
        this.handler = handler;
        this.uri = uri;
    }

    @Override public final void execute(Realm transaction) {
        Iterator<CallLog> it =
                transaction.where(CallLog.class)
                        .equalTo("uri", uri)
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
