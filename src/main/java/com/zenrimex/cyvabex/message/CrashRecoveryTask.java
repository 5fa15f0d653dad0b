/*
 * Repairs call records left mid-call when the app last stopped. In one Realm transaction it
 * applies the same rule to three tables, CallLog, Conversation and CallConversation. Incoming rows
 * still in state 0 become 3, outgoing rows in state 0 become 2, and rows in state 4 become 200.
 * CallLogManager2 queues the message that starts this task when the manager is built, and realm is
 * the instance inherited from RealmTask.
 */
package com.zenrimex.cyvabex.message;

import com.zenrimex.cyvabex.data2.RealmTask;

import io.realm.RealmResults;

final class CrashRecoveryTask extends RealmTask {

    final CallLogManager2.CallLogHandler handler;

    CrashRecoveryTask(CallLogManager2.CallLogHandler handler) {
        // Passes null to RealmTask; execute never reads its obj argument.
        super(null);
        this.handler = handler;
    }

    @Override protected final void execute(Object obj) {
        // A single transaction covers all three tables, so either every rewrite is committed or
        // none is.
        realm.beginTransaction();
        try {
            // Rows still in state 0 were never answered or ended. Incoming ones are stored as
            // missed (3) and outgoing ones as state 2, the same values StopTalkingTransaction
            // writes for such calls.
            RealmResults<CallLog> incomingLogs = realm.where(CallLog.class).equalTo("incoming", true).equalTo("state", 0).findAll();
            RealmResults<CallLog> outgoingLogs = realm.where(CallLog.class).equalTo("incoming", false).equalTo("state", 0).findAll();
            // Rows still talking get 200, which describeCallStatus shows as empty text instead of
            // computing a duration.
            RealmResults<CallLog> talkingLogs = realm.where(CallLog.class).equalTo("state", 4).findAll();
            for (CallLog log : incomingLogs) {
                CallLogManager2.logDebug("incoming call crash before talking: uri = " + log.getLogUri() + " state = " + log.getState());
                log.setState(3);
            }
            for (CallLog log : outgoingLogs) {
                CallLogManager2.logDebug("outgoing call crash before talking: uri = " + log.getLogUri() + " state = " + log.getState());
                log.setState(2);
            }
            for (CallLog log : talkingLogs) {
                CallLogManager2.logDebug("callLog crash when talking: uri = " + log.getLogUri() + " state = " + log.getState());
                log.setState(200);
            }

            // The same three rules are applied to Conversation rows.
            RealmResults<Conversation> incomingConversation =
                    realm.where(Conversation.class).equalTo("incoming", true).equalTo("state", 0).findAll();
            RealmResults<Conversation> outgoingConversation =
                    realm.where(Conversation.class).equalTo("incoming", false).equalTo("state", 0).findAll();
            RealmResults<Conversation> talkingConversation =
                    realm.where(Conversation.class).equalTo("state", 4).findAll();
            for (Conversation log : incomingConversation) {
                CallLogManager2.logDebug("incoming call crash before talking: uri = " + log.getUri() + " state = " + log.getState());
                log.setState(3);
            }
            for (Conversation log : outgoingConversation) {
                CallLogManager2.logDebug("outgoing call crash before talking: uri = " + log.getUri() + " state = " + log.getState());
                log.setState(2);
            }
            for (Conversation log : talkingConversation) {
                CallLogManager2.logDebug("callLog crash when talking: uri = " + log.getUri() + " state = " + log.getState());
                log.setState(200);
            }

            // The same rules again, for CallConversation rows.
            RealmResults<CallConversation> incomingCallLogConversation =
                    realm.where(CallConversation.class).equalTo("incoming", true).equalTo("state", 0).findAll();
            RealmResults<CallConversation> outgoingCallLogConversation =
                    realm.where(CallConversation.class).equalTo("incoming", false).equalTo("state", 0).findAll();
            RealmResults<CallConversation> talkingCallLogConversation =
                    realm.where(CallConversation.class).equalTo("state", 4).findAll();
            for (CallConversation cConver : incomingCallLogConversation) {
                CallLogManager2.logDebug("incoming call crash before talking: uri = " + cConver.getUri() + " state = " + cConver.getState());
                cConver.setState(3);
            }
            for (CallConversation cConver : outgoingCallLogConversation) {
                CallLogManager2.logDebug("outgoing call crash before talking: uri = " + cConver.getUri() + " state = " + cConver.getState());
                cConver.setState(2);
            }
            for (CallConversation cConver : talkingCallLogConversation) {
                CallLogManager2.logDebug("callLog crash when talking: uri = " + cConver.getUri() + " state = " + cConver.getState());
                cConver.setState(200);
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            // Any throwable rolls back the whole transaction and is neither rethrown nor logged,
            // so every row keeps its old state.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }
}
