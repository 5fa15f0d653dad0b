/*
 * Dialog cancel listener. Each time its dialog is cancelled, it passes the VerifyPhoneActivity it
 * was built with to that class's static access$3200. Instances come only from create, because the
 * constructor is private.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.content.DialogInterface;

final class VerifyPhoneCancelListener implements DialogInterface.OnCancelListener {
    private final VerifyPhoneActivity activity;

    private VerifyPhoneCancelListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnCancelListener create(VerifyPhoneActivity activity) {
        return new VerifyPhoneCancelListener(activity);
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        VerifyPhoneActivity.access$3200(this.activity);
    }
}
