/*
 * Dialog listener whose click makes the call activity's presenter leave the meeting; instances are
 * made only through forActivity.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.content.DialogInterface;

/**
 * Every button, whatever its which value, leaves the call.
 */
final class ExitDialogClickListener implements DialogInterface.OnClickListener {

    private final MultiCallActivity activity;

    private ExitDialogClickListener(MultiCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.presenter.leaveMeeting();
    }

    public static DialogInterface.OnClickListener forActivity(MultiCallActivity activity) {
        return new ExitDialogClickListener(activity);
    }
}
