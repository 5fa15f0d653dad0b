/*
 * Ignores which dialog item was clicked: any click calls
 * MessageActivity.startAudioCallWithoutVoice, and create is the only way to build one.
 */
package com.zenrimex.cyvabex.im;

import android.content.DialogInterface;

final class MessageSimpleClickListener implements DialogInterface.OnClickListener {

    private MessageSimpleClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    private final MessageActivity activity;

    public static DialogInterface.OnClickListener create(MessageActivity activity) {
        return new MessageSimpleClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startAudioCallWithoutVoice();
    }
}
