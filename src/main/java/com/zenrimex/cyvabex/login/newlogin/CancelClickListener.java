/*
 * Dialog button handler that logs a cancelled CyvaBex ID login to analytics. The login fragment
 * attaches it to the Cancel button of its not-signed-up dialog, and AlertDialog closes the dialog
 * after the click.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.analytics.Analytics2;

final class CancelClickListener implements DialogInterface.OnClickListener {

    private final CyvaBexIdLoginFragment fragment;

    private CancelClickListener(final CyvaBexIdLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(CyvaBexIdLoginFragment fragment) {
        return new CancelClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fragment is used only for its context; the event and its key/value pairs match those
        // logged by CancelDismissListener.
        Analytics2.logEvent(fragment.getContext(), "signupLoginResult", new String[]{"action", "login",
                "type", "cyvabexId", "result", "cancel"});
    }

}
