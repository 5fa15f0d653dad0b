/*
 * A Realm transaction run for every stop message. It finds the session's log by the id taken from
 * sessionIdToLogId and sets a final state based on how far the call got. It then posts stopped and
 * then ended tasks to the main thread, both with the same copy of the log.
 */
package com.zenrimex.cyvabex.message;

import android.text.TextUtils;

import com.zenrimex.cyvabex.notify.NotificationManagerHelper;

import io.realm.Realm;

final class StopTalkingTransaction implements Realm.Transaction {

    final CallLogManager2.CallLogHandler handler;
    final int logId, sessionId, reason;
    final String callId;

    StopTalkingTransaction(CallLogManager2.CallLogHandler handler, int logId, int sessionId, String callId, int reason) {
        this.handler = handler;
        this.logId = logId;
        this.sessionId = sessionId;
        this.callId = callId;
        this.reason = reason;
    }

    @Override public final void execute(Realm transaction) {
        if (logId > 0) {
            // The session entry is removed before the lookup, so a repeated stop for the same
            // session finds id 0 and only logs a line.
            handler.sessionIdToLogId.delete(sessionId);
            final CallLog log = transaction.where(CallLog.class).equalTo("logId", logId).findFirst();
            if (log != null) {
                int state = log.getState();
                log.setCallId(callId);
                // A call that was talking ends as state 1 with an end time, which
                // describeCallStatus turns into a duration; the reason is ignored here.
                if (state == 4) {
                    log.setEndTime(System.currentTimeMillis());
                    log.setState(1);
                } else if (!log.isIncoming() || reason == 6) {
                    log.setState(2);
                    log.setReason(reason);
                } else {
                    // Otherwise an incoming call that never talked becomes missed (state 3).
                    log.setState(3);
                    String uid = log.getUid();
                    // A missed call stays read only when its peer's uid equals
                    // NotificationManagerHelper.currentUid.
                    log.setRead(TextUtils.equals(NotificationManagerHelper.currentUid, uid));
                }
                CallLog copied = log.copy();
                handler.postToMain(NotifyLogStoppedTask.create(this, copied));
                handler.postToMain(NotifyCallEndedTask.create(this, copied));
            } else {
                CallLogManager2.logDebug("stopTalking: stop talking but not found call log");
            }
        } else {
            CallLogManager2.logDebug("stopTalking: stop talking but not found id by session");
        }
    }
}
