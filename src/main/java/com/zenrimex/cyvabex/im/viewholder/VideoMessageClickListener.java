/*
 * Keeps the call log given to create and, on each click, posts it wrapped in a MessageWrapper to
 * the default EventBus.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;

import com.zenrimex.cyvabex.im.MessageWrappers;
import com.zenrimex.cyvabex.message.CallLog;

import org.greenrobot.eventbus.EventBus;

final class VideoMessageClickListener implements View.OnClickListener {
    private final CallLog callLog;

    private VideoMessageClickListener(CallLog callLog) {
        this.callLog = callLog;
    }

    public static View.OnClickListener create(CallLog callLog) {
        return new VideoMessageClickListener(callLog);
    }

    @Override
    public final void onClick(View view) {
        EventBus.getDefault().post(new MessageWrappers.MessageWrapper(callLog));
    }
}
