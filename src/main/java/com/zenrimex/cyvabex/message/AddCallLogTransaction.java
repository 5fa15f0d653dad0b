/*
 * Runs in a Realm transaction on the call log handler thread. It gives a new call log the next
 * free log id, maps the call session to that id and inserts the row.
 */
package com.zenrimex.cyvabex.message;

import com.cyvabex.cloud.lemon.MtcConstants;

import io.realm.Realm;

final class AddCallLogTransaction implements Realm.Transaction {

    final CallLogManager2.CallLogHandler handler;
    final CallLog callLog;
    final int sessionId;

    AddCallLogTransaction(CallLogManager2.CallLogHandler handler, CallLog callLog, int sessionId) {
        this.handler = handler;
        this.callLog = callLog;
        this.sessionId = sessionId;
    }

    @Override public final void execute(Realm realm) {
        int nextId = CallLogUtils.nextLogId(realm);
        callLog.setLogId(nextId);
        CallLogManager2.logDebug("addCallLog: get new id: " + nextId);

        // Sessions equal to MtcConstants.INVALIDID get no map entry, so later start and stop
        // messages for them find log id 0 and only log a line.
        if (sessionId != MtcConstants.INVALIDID) {
            CallLogManager2.logDebug("addCallLog: put session-id in map: [" + sessionId + "] => " + nextId);
            handler.sessionIdToLogId.append(sessionId, nextId);
        }
        realm.insert(callLog);
    }
}
