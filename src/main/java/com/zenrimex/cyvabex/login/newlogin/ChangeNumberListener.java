/*
 * Negative button of the SMS confirmation dialog. It logs a cancelled phone login and moves focus
 * back to the phone field, so the user can edit the number before trying again.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.analytics.Analytics2;

final class ChangeNumberListener implements DialogInterface.OnClickListener {

    private final PhoneLoginFragment fragment;

    private ChangeNumberListener(PhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(PhoneLoginFragment fragment) {
        return new ChangeNumberListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics2.logEvent(fragment.getContext(), "signupLoginResult", "action", "login", "type", "cyvabexIdPhone", "result", "cancel");
        // The listener reaches phoneEdit through the fragment's package-level access.
        fragment.phoneEdit.requestFocus();
    }

}
