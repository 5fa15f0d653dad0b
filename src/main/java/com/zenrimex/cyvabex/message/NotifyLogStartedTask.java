/*
 * A main-thread task posted by StartTalkingTransaction. It reports the copied log, now in state 4
 * with its start time set, to each registered listener through onCallLogStarted.
 */
package com.zenrimex.cyvabex.message;

final class NotifyLogStartedTask implements Runnable {

    private final StartTalkingTransaction handler;
    private final CallLog callLog;

    private NotifyLogStartedTask(StartTalkingTransaction handler, CallLog callLog) {
        this.handler = handler;
        this.callLog = callLog;
    }

    static Runnable create(StartTalkingTransaction handler, CallLog log) {
        return new NotifyLogStartedTask(handler, log);
    }

    @Override public final void run() {
        for (CallLogManager2.CallLogListener l : CallLogManager2.getInstance().listeners) {
            l.onCallLogStarted(callLog);
        }
    }
}
