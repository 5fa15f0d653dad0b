/*
 * This dialog click listener calls callFromInfoButton on the InfoFragment captured by create.
 */
package com.zenrimex.cyvabex;

import android.content.DialogInterface;

final class InfoFragmentOkListener implements DialogInterface.OnClickListener {
    
    private final InfoFragment activity;

    private InfoFragmentOkListener(InfoFragment activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(InfoFragment activity) {
        return new InfoFragmentOkListener(activity);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Neither dialog nor which is read, so any button wired to this listener makes the same
        // call.
        activity.callFromInfoButton();
    }
}
