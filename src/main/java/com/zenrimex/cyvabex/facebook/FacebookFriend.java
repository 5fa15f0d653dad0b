/*
 * Holds one Facebook friend's name, uid and uri, optionally linked to a ServerFriend; the linked
 * record supplies the thumbnail and a fallback uid, and its display name wins when non-empty.
 */
package com.zenrimex.cyvabex.facebook;

import android.text.TextUtils;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.cyvabex.cloud.lemon.MtcUser;

public final class FacebookFriend {

    private String facebookId;
    public String name;
    public String uid;
    public String uri;
    public ServerFriend serverFriend;

    public FacebookFriend() {
    }

    /**
     * Uses the server friend's display name only when one is linked and it is non-empty; otherwise
     * the stored name, which may be null.
     */
    public final String getDisplayName() {
        return serverFriend != null && !TextUtils.isEmpty(serverFriend.getDisplayName()) ? serverFriend.getDisplayName() :
                name;
    }

    public final String getThumbnailUrl() {
        return serverFriend != null ? serverFriend.s() : null;
    }

    public final String getUid() {
        // An empty or null own uid falls back to the server friend's j() uid; with none linked,
        // the empty value is returned as is.
        return TextUtils.isEmpty(uid) && serverFriend != null ? serverFriend.j() : uid;
    }

    public final boolean hasValidUid() {
        String uid = getUid();
        // The empty check runs first, so MtcUser only ever validates a non-empty uid.
        return !TextUtils.isEmpty(uid) && MtcUser.Mtc_UserIsValidUid(uid);
    }

    public final boolean isServerFriend() {
        return serverFriend != null && serverFriend.isFriend();
    }

    @Override
    public final String toString() {
        return "FacebookFriend{" +
                "facebookId='" + facebookId + '\'' +
                ", name='" + name + '\'' +
                ", uid='" + uid + '\'' +
                ", uri='" + uri + '\'' +
                ", serverFriend=" + serverFriend +
                '}';
    }
}
