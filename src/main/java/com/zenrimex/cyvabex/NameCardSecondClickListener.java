/*
 * Keeps only the ShareNameCardFragment it was made for, and each click hands that fragment to
 * ShareNameCardFragment.access$1400, ignoring the clicked view.
 */
package com.zenrimex.cyvabex;

import android.view.View;

final class NameCardSecondClickListener implements View.OnClickListener {
    private final ShareNameCardFragment fragment;

    private NameCardSecondClickListener(ShareNameCardFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ShareNameCardFragment fragment) {
        return new NameCardSecondClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        ShareNameCardFragment.access$1400(fragment);
    }
}
