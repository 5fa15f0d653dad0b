package com.zenrimex.cyvabex;

import android.content.DialogInterface;

/**
 * Forwards a click on any dialog button to MinCallActivity.onOutOfBalanceConfirmed for the bound
 * activity. The index is ignored.
 */
final class MinCallActivityClickListener implements DialogInterface.OnClickListener {
    
    private final MinCallActivity activity;

    private MinCallActivityClickListener(MinCallActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(MinCallActivity activity) {
        return new MinCallActivityClickListener(activity);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.onOutOfBalanceConfirmed();
    }
}
