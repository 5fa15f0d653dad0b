/*
 * Keeps one message from dialog creation to the click, so the chosen index reaches the activity
 * with the message that dialog was built for; the private constructor leaves create as the only
 * way to make one.
 */
package com.zenrimex.cyvabex.im;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.message.CallLog;

/**
 * Same shape as MessageOptionClickListener, but the message and the clicked index go to
 * MessageActivity.onMediaOption instead.
 */
final class MessageAltOptionClickListener implements DialogInterface.OnClickListener {

    private MessageAltOptionClickListener(MessageActivity activity, CallLog message) {
        this.activity = activity;
        this.message = message;
    }

    private final MessageActivity activity;
    private final CallLog message;

    public static DialogInterface.OnClickListener create(MessageActivity activity, CallLog message) {
        return new MessageAltOptionClickListener(activity, message);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onMediaOption(message, which);
    }
}
