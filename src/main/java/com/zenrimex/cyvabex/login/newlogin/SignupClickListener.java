/*
 * Handler for the Sign up button of the not-signed-up dialog. It sets result code 3 on the hosting
 * activity and finishes it; unlike Cancel, it logs no analytics event.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.content.DialogInterface;

final class SignupClickListener implements DialogInterface.OnClickListener {

    private final CyvaBexIdLoginFragment fragment;

    private SignupClickListener(final CyvaBexIdLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(CyvaBexIdLoginFragment fragment) {
        return new SignupClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().setResult(3);
        fragment.getActivity().finish();
    }

}
