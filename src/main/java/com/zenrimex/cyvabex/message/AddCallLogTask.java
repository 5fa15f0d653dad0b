/*
 * Runs on the main thread after a new call log row is stored. It reports the added log to every
 * listener, then raises the call-ended notice if the log is not yet marked notified.
 */
package com.zenrimex.cyvabex.message;

final class AddCallLogTask implements Runnable {

    private final CallLogManager2.CallLogHandler handler;
    private final CallLog callLog;

    private AddCallLogTask(CallLogManager2.CallLogHandler handler, CallLog callLog) {
        this.handler = handler;
        this.callLog = callLog;
    }

    static Runnable create(CallLogManager2.CallLogHandler handler, CallLog log) {
        return new AddCallLogTask(handler, log);
    }

    @Override public final void run() {
        CallLogManager2.notifyCallLogAdded(callLog);
        if (!callLog.isNotified()) {
            CallLogManager2.CallLogHandler.notifyCallEnded(callLog);
        }
    }
}
