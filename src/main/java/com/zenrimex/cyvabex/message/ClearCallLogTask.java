/*
 * Runs on the main thread after unread call logs have been marked read. It cancels all missed-call
 * notifications and then tells each listener that call logs were cleared.
 */
package com.zenrimex.cyvabex.message;

import com.zenrimex.cyvabex.notify.MissedCallNotifier;

final class ClearCallLogTask implements Runnable {

    private final CallLogManager2.CallLogHandler handler;

    private ClearCallLogTask(CallLogManager2.CallLogHandler handler) {
        this.handler = handler;
    }

    static Runnable create(CallLogManager2.CallLogHandler handler) {
        return new ClearCallLogTask(handler);
    }

    @Override public final void run() {
        MissedCallNotifier.cancelAllMissedCalls();
        for (CallLogManager2.CallLogListener l : CallLogManager2.getInstance().listeners) {
            l.onCallLogCleared();
        }
    }
}
