/*
 * Dialog click listener that calls complete on the account fragment given to create. It ignores
 * the which argument, so any button of the dialog it is set on finishes the flow the same way.
 */
package com.zenrimex.cyvabex.settings;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.settings.AccountActivity.AccountPreferenceFragment;

final class AccountDialogClickListener implements DialogInterface.OnClickListener {

    private final AccountPreferenceFragment fragment;

    private AccountDialogClickListener(AccountPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(AccountPreferenceFragment fragment) {
        return new AccountDialogClickListener(fragment);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.complete();
    }
}
