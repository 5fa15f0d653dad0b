/*
 * Binds one blacklisted ServerFriend to a dialog. Clicking the dialog removes that entry through
 * BlacklistActivity.removeFromBlacklist, whatever the which argument says.
 */
package com.zenrimex.cyvabex.settings;

import android.content.DialogInterface;

import com.zenrimex.cyvabex.friend.ServerFriend;

final class BlacklistClickListener implements DialogInterface.OnClickListener {

    private final ServerFriend blacklistItem;

    private BlacklistClickListener(ServerFriend blacklistItem) {
        this.blacklistItem = blacklistItem;
    }

    public static DialogInterface.OnClickListener create(ServerFriend blacklistItem) {
        return new BlacklistClickListener(blacklistItem);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BlacklistActivity.removeFromBlacklist(blacklistItem);
    }
}
