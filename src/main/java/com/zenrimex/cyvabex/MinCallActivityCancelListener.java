/*
 * This dialog click listener calls endCallAfterPermissionDenied on the MinCallActivity captured by
 * create.
 */
package com.zenrimex.cyvabex;

import android.content.DialogInterface;

final class MinCallActivityCancelListener implements DialogInterface.OnClickListener {
    
    private final MinCallActivity activity;

    private MinCallActivityCancelListener(MinCallActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(MinCallActivity activity) {
        return new MinCallActivityCancelListener(activity);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The same call runs for whichever button this is attached to, because which is not
        // inspected.
        activity.endCallAfterPermissionDenied();
    }
}
