/*
 * A main-thread task posted by StopTalkingTransaction that reports the copied log, with its final
 * state, through onCallLogStopped. It is posted before NotifyCallEndedTask, so stop callbacks run
 * first.
 */
package com.zenrimex.cyvabex.message;

final class NotifyLogStoppedTask implements Runnable {

    private final StopTalkingTransaction handler;
    private final CallLog callLog;

    private NotifyLogStoppedTask(StopTalkingTransaction handler, CallLog callLog) {
        this.handler = handler;
        this.callLog = callLog;
    }

    static Runnable create(StopTalkingTransaction handler, CallLog log) {
        return new NotifyLogStoppedTask(handler, log);
    }

    @Override public final void run() {
        for (CallLogManager2.CallLogListener l : CallLogManager2.getInstance().listeners) {
            l.onCallLogStopped(callLog);
        }
    }
}
