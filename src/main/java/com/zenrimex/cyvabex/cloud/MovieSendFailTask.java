/*
 * Handles the case where Mtc_ImSendInfo returned ZFAILED for a movie. It logs the result failure
 * as failMtcImSend, sets state 102, progress 0 and not processing, then saves the log and reports
 * it to the conversation manager.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.data2.RealmTaskWithResult;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;

final class MovieSendFailTask extends RealmTaskWithResult<CallLog> {
    final MovieSendListener listener;

    MovieSendFailTask(MovieSendListener listener, CallLog message) {
        super(message);
        this.listener = listener;
    }

    @Override
    protected void execute(CallLog result) {
        MessageLogger.logMessageResultFail(result, "failMtcImSend");

        result.setState(102);
        result.setProgress(0);
        result.setProcessing(false);

        MessageStorage.saveMessage(realm, result);
        ConversationManager3.onMessageSaved(realm, result);
    }
}
