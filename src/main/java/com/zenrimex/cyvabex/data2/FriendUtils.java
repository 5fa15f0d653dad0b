/*
 * Classifies a uid against the ServerFriend record from ServerFriendManager.getOrCreateRelation,
 * and registers a StrangerReminderBootManager as a system message. isFriendAccessible combines the
 * two checks with the kids-channel flag and the profile's block-strangers option.
 */
package com.zenrimex.cyvabex.data2;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.conversation.boot.StrangerReminderBootManager;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.im.MessageManager;

import io.realm.Realm;

public final class FriendUtils {

    /**
     * True for a requested relation; otherwise true for an unrelated uid only while the kids
     * channel is on or strangers are blocked. The second part is evaluated only when checkRelation
     * returns false.
     */
    public static boolean isFriendAccessible(Realm realm, String uid, String accountId, String label) {
        return checkRelation(realm, uid, accountId, label, null) || (isUnrelated(realm, uid, accountId, label, null)
                && (JApplication.isKidsChannel() || ProfileManager.getInstance().isBlockStrangers()));
    }

    public static void initIm(final Context context) {
        MessageManager.addSystemMessage(new StrangerReminderBootManager(context));
    }

    public static boolean checkRelation(Realm realm, String uid, String name, String avatar, String cyvabexId) {
        boolean result = false;
        if (!TextUtils.isEmpty(uid)) {
            ServerFriend serverFriend = ServerFriendManager.getOrCreateRelation(realm, uid, name, false, avatar, cyvabexId);
            if (serverFriend != null && serverFriend.isRequested()) {
                result = true;
            }
        }

        return result;
    }

    public static boolean isUnrelated(Realm realm, String uid, String name, String avatar, String cyvabexId) {
        boolean result = false;
        if (TextUtils.isEmpty(uid)) {
            result = true;
        } else {
            ServerFriend serverFriend = ServerFriendManager.getOrCreateRelation(realm, uid, name, false, avatar, cyvabexId);
            // An empty uid or a null record counts as unrelated; a record that is not a friend
            // also counts, on the kids channel always and elsewhere only when it lacks an
            // identity.
            if (serverFriend == null || !serverFriend.isFriend() && (JApplication.isKidsChannel() || !serverFriend.hasIdentity())) {
                result = true;
            }
        }

        return result;
    }
}
