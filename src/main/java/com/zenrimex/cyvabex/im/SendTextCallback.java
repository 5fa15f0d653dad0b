/*
 * Receives the MtcNotify result of a new text, unregisters itself, and queues SendTextCallbackTask
 * with the log, notification name and payload so the result is recorded inside a RealmTask.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.utils.RealmTaskExecutor;
import com.cyvabex.ui.MtcNotify;

final class SendTextCallback implements MtcNotify.NotifyCallback {

    final SendTextTask task;
    final CallLog callLog;

    SendTextCallback(SendTextTask sendTextTask, CallLog callLog) {
        task = sendTextTask;
        this.callLog = callLog;
    }

    @Override
    public void onNotify(final String notification, int callbackId, final String userInfo) {
        MtcNotify.removeCallback(callbackId, this);
        RealmTaskExecutor.execute(new SendTextCallbackTask(this, callLog, notification, userInfo));
    }
}
