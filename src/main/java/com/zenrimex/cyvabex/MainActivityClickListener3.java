package com.zenrimex.cyvabex;

import android.view.View;

/**
 * Opens the own QR code page on any click, whichever view was clicked.
 */
final class MainActivityClickListener3 implements View.OnClickListener {
    
    private final MainActivity activity;

    private MainActivityClickListener3(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainActivityClickListener3(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.openMyQrCode();
    }
}
