/*
 * Turns a dialog button click into a call to the static BoomerangCallActivity.onCallDenied for the
 * activity captured at creation. The dialog and the button index passed to onClick are ignored.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.content.DialogInterface;

final class BoomerangCallDialogListener implements DialogInterface.OnClickListener {
    private final BoomerangCallActivity activity;

    private BoomerangCallDialogListener(BoomerangCallActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so instances are only made through this factory.
     */
    public static DialogInterface.OnClickListener create(BoomerangCallActivity activity) {
        return new BoomerangCallDialogListener(activity);
    }

    @Override
    public final void onClick(DialogInterface p0, int p1) {
        BoomerangCallActivity.onCallDenied(activity);
    }
}
