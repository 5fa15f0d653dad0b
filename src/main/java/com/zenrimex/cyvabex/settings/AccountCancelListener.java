/*
 * Turns a cancel of the dialog it is set on, such as the progress dialog, into a call to
 * onProgressDialogCancelled on the account fragment given to create, so cancelling stops work the
 * fragment started.
 */
package com.zenrimex.cyvabex.settings;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.settings.AccountActivity.AccountPreferenceFragment;

final class AccountCancelListener implements DialogInterface.OnCancelListener {

    private final AccountPreferenceFragment fragment;

    private AccountCancelListener(AccountPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnCancelListener create(AccountPreferenceFragment fragment) {
        return new AccountCancelListener(fragment);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        fragment.onProgressDialogCancelled();
    }
}
