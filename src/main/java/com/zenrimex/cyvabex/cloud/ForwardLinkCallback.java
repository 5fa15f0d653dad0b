/*
 * Waits for the one send-result notification of a forwarded link, then hands its name and payload,
 * with the call log, to a ForwardLinkResultTask.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.message.CallLog;
import com.cyvabex.ui.MtcNotify;

final class ForwardLinkCallback implements MtcNotify.NotifyCallback {
    final ForwardLinkTask task;
    final CallLog callLog;

    ForwardLinkCallback(ForwardLinkTask task, CallLog callLog) {
        this.task = task;
        this.callLog = callLog;
    }

    @Override
    public void onNotify(String name, int client, String payload) {
        // Unregistered first, so it fires only once for this client id.
        MtcNotify.removeCallback(client, this);
        TaskRunner.post(new ForwardLinkResultTask(this, callLog, name, payload));
    }
}
