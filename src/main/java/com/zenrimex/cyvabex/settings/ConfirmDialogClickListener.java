/*
 * Stateless shared click listener that forwards any button press to the fragment's static
 * onConfirmClick. getInstance returns the single instance, so no per-dialog state is kept.
 */
package com.zenrimex.cyvabex.settings;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.settings.AccountActivity.AccountPreferenceFragment;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    private static final ConfirmDialogClickListener INSTANCE = new ConfirmDialogClickListener();

    private ConfirmDialogClickListener() {}

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AccountPreferenceFragment.onConfirmClick();
    }
}
