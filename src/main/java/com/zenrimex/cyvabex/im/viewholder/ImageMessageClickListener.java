package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;

import com.zenrimex.cyvabex.message.CallLog;

/**
 * Keeps the call log given at creation; each click passes that same entry to ImageMessageHolder.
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
        ImageMessageHolder.access$1300(callLog);
    }
}
