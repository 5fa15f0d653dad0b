/*
 * Dialog click listener that starts live video on its panel whichever dialog button was pressed.
 * create() is the only way to build one, because the constructor is private.
 */
package com.zenrimex.cyvabex.call;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    private final CallControlPanel2 owner;

    private ConfirmClickListener(CallControlPanel2 owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(CallControlPanel2 panel) {
        return new ConfirmClickListener(panel);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.startLiveVideo();
    }
}
