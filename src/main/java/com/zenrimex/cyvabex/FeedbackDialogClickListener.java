package com.zenrimex.cyvabex;

import android.content.DialogInterface;

/**
 * Dialog listener that ignores which button was pressed and always moves the focus back to the
 * feedback text.
 */
final class FeedbackDialogClickListener implements DialogInterface.OnClickListener {
    private final FeedbackActivity activity;

    private FeedbackDialogClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(FeedbackActivity activity) {
        return new FeedbackDialogClickListener(activity);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.mEditTextFeedback.requestFocus();
    }
}
