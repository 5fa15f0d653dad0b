/*
 * Dialog listener that calls onContactsDenied on its fragment whichever button was pressed.
 * ContactsPermissionHelper attaches it to the contacts permission dialog shown after a denied
 * request.
 */
package com.zenrimex.cyvabex;

import android.content.DialogInterface;

final class FriendsFragmentPermissionDialogClickListener implements DialogInterface.OnClickListener {
    private final FriendsFragment fragment;

    private FriendsFragmentPermissionDialogClickListener(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(FriendsFragment fragment) {
        return new FriendsFragmentPermissionDialogClickListener(fragment);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.onContactsDenied();
    }
}
