/*
 * Stateless shared click listener that hands the clicked dialog to the fragment's static dismiss
 * method. getInstance returns the single instance, so one object serves every dialog.
 */
package com.zenrimex.cyvabex.settings;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.settings.AccountActivity.AccountPreferenceFragment;

final class AccountDismissListener implements DialogInterface.OnClickListener {

    private static final AccountDismissListener INSTANCE = new AccountDismissListener();

    private AccountDismissListener() {}

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AccountPreferenceFragment.dismiss(dialog);
    }
}
