/*
 * Hands the clicked view to MessageActivity.onClickName; create is the only way to build one and
 * returns it as a plain View.OnClickListener.
 */
package com.zenrimex.cyvabex.im;

import android.view.View;

final class MessageNameClickListener implements View.OnClickListener {

    private MessageNameClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    private final MessageActivity activity;

    public static View.OnClickListener create(MessageActivity activity) {
        return new MessageNameClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onClickName(v);
    }
}
