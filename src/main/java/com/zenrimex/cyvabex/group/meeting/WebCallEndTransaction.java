/*
 * Realm transaction that sets a given WebCallLog to status 5 and unread; handleServerMessage runs
 * it for a log that was not joined.
 */
package com.zenrimex.cyvabex.group.meeting;

import com.zenrimex.cyvabex.db.WebCallLog;

import io.realm.Realm;

final class WebCallEndTransaction implements Realm.Transaction {
    private final WebCallLog webCall;

    WebCallEndTransaction(WebCallLog webCall) {
        this.webCall = webCall;
    }

    @Override
    public final void execute(Realm realm) {
        webCall.setStatus(5);
        webCall.setRead(false);
    }
}
