/*
 * Dialog button listener. On any button, whatever index arrives, it passes the VerifyPhoneActivity
 * it was built with to that class's static access$3100. The private constructor leaves create as
 * the only factory.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.content.DialogInterface;

final class VerifyPhoneClickListener implements DialogInterface.OnClickListener {
    private final VerifyPhoneActivity activity;

    private VerifyPhoneClickListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(VerifyPhoneActivity activity) {
        return new VerifyPhoneClickListener(activity);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        VerifyPhoneActivity.access$3100(this.activity);
    }
}
