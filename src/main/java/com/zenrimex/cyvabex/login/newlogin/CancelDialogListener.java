/*
 * Cancel handler for the not-signed-up dialog. When the dialog is cancelled, such as with the back
 * key, it logs the same cancelled phone login result as the Cancel button.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.analytics.Analytics2;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

    private final PhoneLoginFragment fragment;

    private CancelDialogListener(PhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnCancelListener create(PhoneLoginFragment fragment) {
        return new CancelDialogListener(fragment);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The fragment is used here only to supply the context for logging.
        Analytics2.logEvent(fragment.getContext(), "signupLoginResult", "action", "login", "type", "cyvabexIdPhone", "result", "cancel");
    }

}
