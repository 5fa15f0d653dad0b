/*
 * Handles an upload error reported for a voice message. It logs the error as failFileUploadError,
 * sets state 102, progress 0 and not processing, then saves the log and reports it to the
 * conversation manager.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.data2.RealmTaskWithResult;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;

final class VoiceUploadFailTask extends RealmTaskWithResult<CallLog> {
    final VoiceSendListener listener;

    VoiceUploadFailTask(VoiceSendListener listener, CallLog message) {
        super(message);
        this.listener = listener;
    }

    @Override
    protected void execute(CallLog result) {
        MessageLogger.logMessageFail(result, "failFileUploadError");

        result.setState(102);
        result.setProgress(0);
        result.setProcessing(false);

        MessageStorage.saveMessage(realm, result);
        ConversationManager3.onMessageSaved(realm, result);
    }
}
