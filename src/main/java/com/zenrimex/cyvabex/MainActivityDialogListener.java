/*
 * This dialog click listener calls stopAndFinish on the MainActivity captured by create.
 */
package com.zenrimex.cyvabex;

import android.content.DialogInterface;

final class MainActivityDialogListener implements DialogInterface.OnClickListener {
    
    private final MainActivity activity;

    private MainActivityDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(MainActivity activity) {
        return new MainActivityDialogListener(activity);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dialog and which are ignored, so every button this is attached to ends the same way.
        activity.stopAndFinish();
    }
}
