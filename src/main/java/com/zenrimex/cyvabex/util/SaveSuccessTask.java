/*
 * Runnable that shows the save-succeeded toast; MediaSaver posts it with runOnUiThread after the
 * saved file has been scanned.
 */
package com.zenrimex.cyvabex.util;

import android.app.Activity;

import com.cyvabex.R;

final class SaveSuccessTask implements Runnable {
    private final Activity activity;

    private SaveSuccessTask(Activity activity) {
        this.activity = activity;
    }

    public static Runnable create(Activity activity) {
        return new SaveSuccessTask(activity);
    }

    @Override
    public final void run() {
        Toasts.showResourceToast(activity, R.string.Save_successfully);
    }
}
