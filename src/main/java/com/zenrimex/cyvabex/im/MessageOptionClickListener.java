package com.zenrimex.cyvabex.im;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.message.CallLog;

/**
 * Dialog listener bound to one message. A click passes that message and the chosen item index to
 * MessageActivity.onTextOption.
 */
final class MessageOptionClickListener implements DialogInterface.OnClickListener {

    private MessageOptionClickListener(MessageActivity activity, CallLog message) {
        this.activity = activity;
        this.message = message;
    }

    private final MessageActivity activity;
    private final CallLog message;

    public static DialogInterface.OnClickListener create(MessageActivity activity, CallLog message) {
        return new MessageOptionClickListener(activity, message);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onTextOption(message, which);
    }
}
