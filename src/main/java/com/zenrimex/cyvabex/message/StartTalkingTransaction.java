/*
 * A Realm transaction run when a call starts talking. It finds the session's log through
 * sessionIdToLogId, stores the call id and the start time, sets state 4 and posts a copy to
 * listeners on the main thread.
 */
package com.zenrimex.cyvabex.message;

import io.realm.Realm;

final class StartTalkingTransaction implements Realm.Transaction {

    final CallLogManager2.CallLogHandler handler;
    final int sessionId;
    final String callId;

    StartTalkingTransaction(CallLogManager2.CallLogHandler handler, int sessionId, String callId) {
        this.handler = handler;
        this.sessionId = sessionId;
        this.callId = callId;
    }

    @Override public final void execute(Realm transaction) {
        // 0 means the session has no entry, since real ids start at 1. In both miss cases the
        // method only logs a line and leaves the store untouched.
        final int logId = handler.sessionIdToLogId.get(sessionId, 0);
        if (logId > 0) {
            final CallLog log = transaction.where(CallLog.class).equalTo("logId", logId).findFirst();
            if (log != null) {
                log.setCallId(callId);
                log.setStartTime(System.currentTimeMillis());
                log.setState(4);

                // Listeners get a copy rather than the managed row read in this transaction.
                CallLog copied = log.copy();
                handler.postToMain(NotifyLogStartedTask.create(this, copied));
            } else {
                CallLogManager2.logDebug("startTalking: start talking but not found call log");
            }
        } else {
            CallLogManager2.logDebug("startTalking: start talking but not found id by session");
        }
    }
}
