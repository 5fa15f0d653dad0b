/*
 * Receives the MtcNotify result of a stored meeting info, unregisters itself, and queues
 * SendMeetingInfoCallbackTask with the log, notification name and payload so the result is written
 * inside a RealmTask.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.utils.RealmTaskExecutor;
import com.cyvabex.ui.MtcNotify;

final class SendMeetingInfoCallback implements MtcNotify.NotifyCallback {
    final SendMeetingInfoTask task;
    final CallLog callLog;

    SendMeetingInfoCallback(SendMeetingInfoTask sendMeetingInfoTask, CallLog callLog) {
        task = sendMeetingInfoTask;
        this.callLog = callLog;
    }

    @Override
    public void onNotify(final String notification, int callbackId, final String userInfo) {
        MtcNotify.removeCallback(callbackId, this);
        RealmTaskExecutor.execute(new SendMeetingInfoCallbackTask(this, callLog, notification, userInfo));
    }
}
