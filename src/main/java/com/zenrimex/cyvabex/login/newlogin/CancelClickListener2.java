/*
 * Negative-button handler for the not-signed-up dialog in PhoneLoginFragment. Pressing Cancel only
 * logs a cancelled phone login result, and the dialog closes as usual for an AlertDialog button.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.analytics.Analytics2;

final class CancelClickListener2 implements DialogInterface.OnClickListener {

    private final PhoneLoginFragment fragment;

    private CancelClickListener2(PhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so each call to this factory returns a new listener bound to the
     * given fragment.
     */
    public static DialogInterface.OnClickListener create(PhoneLoginFragment fragment) {
        return new CancelClickListener2(fragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Analytics2.logEvent(fragment.getContext(), "signupLoginResult", "action", "login", "type", "cyvabexIdPhone", "result", "cancel");
    }

}
