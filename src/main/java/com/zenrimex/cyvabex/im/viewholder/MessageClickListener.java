package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;

import com.zenrimex.cyvabex.im.MessageWrappers;
import com.zenrimex.cyvabex.message.CallLog;

import org.greenrobot.eventbus.EventBus;

/**
 * The call log is fixed at creation, so every click posts that same entry for a resend.
 */
final class MessageClickListener implements View.OnClickListener {
    private final MessageHolder holder;
    private final CallLog callLog;

    private MessageClickListener(MessageHolder holder, CallLog callLog) {
        this.holder = holder;
        this.callLog = callLog;
    }

    public static View.OnClickListener create(MessageHolder holder, CallLog callLog) {
        return new MessageClickListener(holder, callLog);
    }

    @Override
    public final void onClick(View view) {
        EventBus.getDefault().post(new MessageWrappers.MessageWrapper(callLog));
    }
}
