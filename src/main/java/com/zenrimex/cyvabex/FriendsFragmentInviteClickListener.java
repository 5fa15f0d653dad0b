/*
 * Click listener that ignores which view was clicked and calls invite on its fragment.
 */
package com.zenrimex.cyvabex;

import android.view.View;

final class FriendsFragmentInviteClickListener implements View.OnClickListener {
    private final FriendsFragment fragment;

    FriendsFragmentInviteClickListener(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.invite();
    }
}
