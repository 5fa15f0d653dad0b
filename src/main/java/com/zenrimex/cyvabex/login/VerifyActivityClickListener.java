/*
 * Dialog button listener that calls cancelAndFinish on the VerifyActivity it was created with. It
 * never reads the button index, so any button wired to it does the same thing.
 */
package com.zenrimex.cyvabex.login;

import android.content.DialogInterface;

final class VerifyActivityClickListener implements DialogInterface.OnClickListener {
    private final VerifyActivity activity;

    private VerifyActivityClickListener(VerifyActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(VerifyActivity activity) {
        return new VerifyActivityClickListener(activity);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.cancelAndFinish();
    }
}
