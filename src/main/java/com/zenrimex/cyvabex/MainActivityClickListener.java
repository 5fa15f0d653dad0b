/*
 * A view click listener bound to one MainActivity, which reaches directly into that activity's
 * bannerAdLayout field.
 */
package com.zenrimex.cyvabex;

import android.view.View;

/**
 * Closes the ad banner, whichever view was clicked.
 */
final class MainActivityClickListener implements View.OnClickListener {
    
    private final MainActivity activity;

    private MainActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainActivityClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        // GONE, unlike INVISIBLE, also frees the banner's layout space. Nothing in this listener
        // shows the banner again.
        activity.bannerAdLayout.setVisibility(View.GONE);
    }
}
