package com.zenrimex.cyvabex;

import android.view.View;

/**
 * Holds no state besides the fragment. Each click is passed straight to ShareNameCardFragment.
 */
final class NameCardClickListener implements View.OnClickListener {
    private final ShareNameCardFragment fragment;

    private NameCardClickListener(ShareNameCardFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ShareNameCardFragment fragment) {
        return new NameCardClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        ShareNameCardFragment.access$1300(fragment);
    }
}
