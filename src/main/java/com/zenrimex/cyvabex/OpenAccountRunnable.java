/*
 * Wraps opening the account screen from a MainActivity as a Runnable, so that navigation can be
 * handed off and run later.
 */
package com.zenrimex.cyvabex;

import android.content.Intent;

import com.zenrimex.cyvabex.settings.AccountActivity;

final class OpenAccountRunnable implements Runnable {
    final MainActivity activity;

    OpenAccountRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // An explicit Intent uses the held activity as its context.
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }
}
