/*
 * Cancel handler for the SMS confirmation dialog. Cancelling it, such as with the back key, logs a
 * cancelled phone login result and does nothing else.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.analytics.Analytics2;

final class ConfirmCancelListener implements DialogInterface.OnCancelListener {

    private final PhoneLoginFragment fragment;

    private ConfirmCancelListener(PhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnCancelListener create(PhoneLoginFragment fragment) {
        return new ConfirmCancelListener(fragment);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Analytics2.logEvent(fragment.getContext(), "signupLoginResult", "action", "login", "type", "cyvabexIdPhone", "result", "cancel");
    }

}
