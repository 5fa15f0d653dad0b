/*
 * Logs the same cancel result as the Cancel button when the not-signed-up dialog is cancelled with
 * back instead, so both ways of declining sign-up produce identical analytics.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.analytics.Analytics2;

final class CancelDismissListener implements DialogInterface.OnCancelListener {

    private final CyvaBexIdLoginFragment fragment;

    private CancelDismissListener(final CyvaBexIdLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnCancelListener create(CyvaBexIdLoginFragment fragment) {
        return new CancelDismissListener(fragment);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The login fragment disables touch-outside cancelling on this dialog, so back is the
        // usual way this runs.
        Analytics2.logEvent(fragment.getContext(), "signupLoginResult", new String[]{
                "action", "login", "type", "cyvabexId",
                "result", "cancel"});
    }

}
