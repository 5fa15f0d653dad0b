package com.zenrimex.cyvabex;

import android.content.DialogInterface;

/**
 * Forwards a click on any dialog button to CallActivity.onMicrophoneErrorConfirmed for the bound
 * activity. The index is ignored.
 */
final class CallActivityClickListener implements DialogInterface.OnClickListener {
    
    private final CallActivity activity;

    private CallActivityClickListener(CallActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(CallActivity activity) {
        return new CallActivityClickListener(activity);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.onMicrophoneErrorConfirmed();
    }
}
