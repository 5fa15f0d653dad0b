/*
 * Click listener that ignores the clicked view and calls openSearch on its fragment.
 */
package com.zenrimex.cyvabex;

import android.view.View;

final class FriendsFragmentSearchClickListener implements View.OnClickListener {
    private final FriendsFragment fragment;

    FriendsFragmentSearchClickListener(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.openSearch();
    }
}
