/*
 * A main-thread task posted after calls for one peer are marked read. It cancels the missed-call
 * notice for that uri, then tells each listener. The value stored as callId is the uid the handler
 * passed in.
 */
package com.zenrimex.cyvabex.message;

import com.zenrimex.cyvabex.notify.MissedCallNotifier;

final class NotifyCallReadTask implements Runnable {

    private final CallLogManager2.CallLogHandler handler;
    private final String uri, callId;

    private NotifyCallReadTask(CallLogManager2.CallLogHandler handler, String uri, String callId) {
        this.handler = handler;
        this.uri = uri;
        this.callId = callId;
    }

    static Runnable create(CallLogManager2.CallLogHandler handler, String uri, String callId) {
        return new NotifyCallReadTask(handler, uri, callId);
    }

    @Override public final void run() {
        MissedCallNotifier.cancelMissedCall(uri);
        for (CallLogManager2.CallLogListener l : CallLogManager2.getInstance().listeners) {
            l.onCallRead(uri, callId);
        }
    }
}
