package com.zenrimex.cyvabex;

import android.view.View;

/**
 * Opens the account page on any click, whichever view was clicked.
 */
final class MainActivityClickListener2 implements View.OnClickListener {
    
    private final MainActivity activity;

    private MainActivityClickListener2(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainActivityClickListener2(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.openAccount();
    }
}
