/*
 * Runnable that shows the save-failed toast for an activity; MediaSaver posts it with
 * runOnUiThread when a download or copy fails.
 */
package com.zenrimex.cyvabex.util;

import android.app.Activity;

import com.cyvabex.R;

final class SaveFailureTask implements Runnable {

    private final Activity activity;

    private SaveFailureTask(Activity activity) {
        this.activity = activity;
    }

    public static Runnable create(Activity activity) {
        return new SaveFailureTask(activity);
    }

    @Override
    public final void run() {
        Toasts.showToast2(activity, R.string.Save_failed);
    }
}
