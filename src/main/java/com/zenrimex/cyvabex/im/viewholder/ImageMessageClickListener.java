package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;

import com.zenrimex.cyvabex.im.MessageWrappers;
import com.zenrimex.cyvabex.message.CallLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the call log given at creation; each click posts that same entry for a resend.
 */
final class ImageMessageClickListener implements View.OnClickListener {
    private final CallLog callLog;

    private ImageMessageClickListener(CallLog callLog) {
        this.callLog = callLog;
    }

    public static View.OnClickListener create(CallLog callLog) {
        return new ImageMessageClickListener(callLog);
    }

    @Override
    public final void onClick(View view) {
        EventBus.getDefault().post(new MessageWrappers.MessageWrapper(callLog));
    }
}
