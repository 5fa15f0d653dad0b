/*
 * Runs as a RealmTask with no parameter. In one transaction it moves every CallLog and every
 * Conversation whose state is 100 or 105 to state 102, and logs each moved message with the reason
 * "failAppRestart". Any throwable cancels the transaction, so either all of these rows change or
 * none do, and the error is not passed on.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.Conversation;

import io.realm.RealmResults;

final class MarkFailedOnRestartTask extends RealmTask {
    MarkFailedOnRestartTask() {
        super(null);
    }

    @Override
    protected void execute(Object param) {
        realm.beginTransaction();
        try {
            RealmResults<CallLog> messages = realm
                    .where(CallLog.class)
                    .in("state", new Integer[] {100, 105})
                    .findAll();
            for (CallLog m : messages) {
                m.setState(102);
                // Type 2 logs are reported to the logger by uid only; every other type passes the
                // whole CallLog.
                if (m.getType() == 2) {
                    MessageLogger.logTextResultFail(m.getUid(), "failAppRestart");
                } else {
                    MessageLogger.logMessageResultFail(m, "failAppRestart");
                }
            }
            RealmResults<Conversation> conversations = realm
                    .where(Conversation.class)
                    .in("state", new Integer[] {100, 105})
                    .findAll();
            for (Conversation c : conversations) {
                c.setState(102);
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }
}
