package com.zenrimex.cyvabex.im;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.message.CallLog;

/**
 * Unlike the other option listeners, this one drops the clicked index. Only the activity and
 * message reach MessageActivity.resend, so every item acts the same.
 */
final class MessageFourthOptionClickListener implements DialogInterface.OnClickListener {

    private MessageFourthOptionClickListener(MessageActivity activity, CallLog message) {
        this.activity = activity;
        this.message = message;
    }

    private final MessageActivity activity;
    private final CallLog message;

    public static DialogInterface.OnClickListener create(MessageActivity activity, CallLog message) {
        return new MessageFourthOptionClickListener(activity, message);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.resend(message);
    }
}
