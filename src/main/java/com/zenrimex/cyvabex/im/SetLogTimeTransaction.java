/*
 * Realm transaction that finds the CallLog with the given message's logId and writes the supplied
 * timestamp together with state 103. The passed object is read only for its logId, and if no row
 * matches nothing changes.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.message.CallLog;

import io.realm.Realm;

final class SetLogTimeTransaction implements Realm.Transaction {
    private final CallLog message;
    private final long time;

    SetLogTimeTransaction(CallLog message, long time) {
        this.message = message;
        this.time = time;
    }

    @Override
    public void execute(Realm realm) {
        final CallLog message = this.message;
        final long time = this.time;

        CallLog callLog = realm
            .where(CallLog.class)
            .equalTo("logId", message.getLogId())
            .findFirst();
        if (callLog != null) {
            callLog.setTimestamp(time);
            callLog.setState(103);
        }
    }
}
