/*
 * Dialog click listener holding an account fragment and an EditText. On a click it passes the
 * EditText itself to updatePhoneCodeSummary, not the text it held when the listener was built.
 */
package com.zenrimex.cyvabex.settings;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zenrimex.cyvabex.settings.AccountActivity.AccountPreferenceFragment;

final class AccountEditClickListener implements DialogInterface.OnClickListener {

    private final AccountPreferenceFragment fragment;
    private final EditText text;

    private AccountEditClickListener(
            AccountPreferenceFragment fragment, EditText text) {
        this.fragment = fragment;
        this.text = text;
    }

    public static DialogInterface.OnClickListener create(
            AccountPreferenceFragment fragment, EditText text) {
        return new AccountEditClickListener(fragment, text);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button of the dialog this listener is set on
        // triggers the same update.
        fragment.updatePhoneCodeSummary(text);
    }
}
