/*
 * Records a voice message whose JSON payload could not be built, from inside a Realm task. It logs
 * failJsonException and sets the CallLog to state 102 with progress 0 and processing off. It then
 * saves the log through MessageStorage and passes it to ConversationManager3.
 */
package com.zenrimex.cyvabex.cloud;

import com.zenrimex.cyvabex.analytics.MessageLogger;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;

final class VoiceJsonFailTask extends RealmTask {
    final VoiceSendListener listener;

    VoiceJsonFailTask(VoiceSendListener voiceSendListener, CallLog callLog) {
        super(callLog);
        this.listener = voiceSendListener;
    }

    @Override
    protected final void execute(Object argObj) {
        CallLog message = (CallLog) argObj;
        MessageLogger.logMessageFail(message, "failJsonException");
        message.setState(102);
        message.setProgress(0);
        message.setProcessing(false);
        MessageStorage.saveMessage(this.realm, message);
        ConversationManager3.onMessageSaved(this.realm, message);
    }
}
