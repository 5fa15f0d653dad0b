/*
 * A main-thread task posted by StopTalkingTransaction after NotifyLogStoppedTask. It passes the
 * copied log to notifyCallEnded, which tells listeners and raises a notification unless the log is
 * already notified.
 */
package com.zenrimex.cyvabex.message;

final class NotifyCallEndedTask implements Runnable {

    private final StopTalkingTransaction handler;
    private final CallLog callLog;

    private NotifyCallEndedTask(StopTalkingTransaction handler, CallLog callLog) {
        this.handler = handler;
        this.callLog = callLog;
    }

    static Runnable create(StopTalkingTransaction handler, CallLog log) {
        return new NotifyCallEndedTask(handler, log);
    }

    @Override public final void run() {
        CallLogManager2.CallLogHandler.notifyCallEnded(callLog);
    }
}
