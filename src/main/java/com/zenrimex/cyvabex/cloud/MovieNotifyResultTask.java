/*
 * Writes the outcome of a movie send onto the in-memory call log and then saves it. The success
 * notification gives state 101, the parsed message id and progress 100; any other name gives state
 * 102 and progress 0.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.data2.RealmTaskWithResult;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;

final class MovieNotifyResultTask extends RealmTaskWithResult<CallLog> {
    final MovieNotifyCallback callback;
    final String notifyName;
    final String payload;

    MovieNotifyResultTask(MovieNotifyCallback callback, CallLog message, String notifyName, String payload) {
        super(message);
        this.callback = callback;
        this.notifyName = notifyName;
        this.payload = payload;
    }

    @Override
    protected void execute(CallLog result) {
        // Names are compared exactly; a null or unknown name is treated as a failure.
        if ("MtcImSendInfoOkNotification".equals(notifyName)) {
            // send success
            MessageLogger.logMessageResultOk(result);
            result.setState(101);
            result.setMessageId(MessageManager.parseMessageId(payload));
            result.setProgress(100);
            result.setProcessing(false);
        } else {
            // send fail
            MessageLogger.logMessageResultFail(result, "failMtcDidFailNotification");
            result.setState(102);
            result.setProgress(0);
            result.setProcessing(false);
        }

        // Unlike the link path, no explicit transaction is opened here; the whole log is saved
        // through MessageStorage.
        MessageStorage.saveMessage(realm, result);
        ConversationManager3.onMessageSaved(realm, result);
    }
}
