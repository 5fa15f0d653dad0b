/*
 * Counts the result of a meeting info sent without a stored log: it unregisters itself on the
 * first notification and logs ok for MtcImSendInfoOkNotification and a failure for any other name;
 * no database state changes.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.cyvabex.ui.MtcNotify;

final class SendMeetingInfoNoSaveCallback implements MtcNotify.NotifyCallback {

    final SendMeetingInfoNoSaveTask task;

    SendMeetingInfoNoSaveCallback(SendMeetingInfoNoSaveTask sendMeetingInfoNoSaveTask) {
        task = sendMeetingInfoNoSaveTask;
    }

    @Override
    public void onNotify(final String notification, int callbackId, final String userInfo) {
        MtcNotify.removeCallback(callbackId, this);

        if ("MtcImSendInfoOkNotification".equals(notification)) {
            MessageLogger.logMeetingResultOk();
        } else {
            MessageLogger.logMeetingResultFail("failMtcDidFailNotification");
        }
    }
}
