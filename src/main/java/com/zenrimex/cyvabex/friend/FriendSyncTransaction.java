/*
 * Merges one friend-sync result from the server into the local Realm database inside a single
 * transaction. execute works through three lists in a fixed order. Added friends are merged field
 * by field into a stored row, or inserted if none exists. Changed friends overwrite their stored
 * rows, and removed uids lose their relation. Last, the stored sync timestamp is moved forward to
 * the server time. A null list skips its step.
 */
package com.zenrimex.cyvabex.friend;

import android.text.TextUtils;

import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.util.UserIds;
import com.cyvabex.ui.DebugLog;

import io.realm.Realm;

import java.util.Iterator;
import java.util.List;

/**
 * The three lists are raw. Added and changed must hold ServerFriend objects and removed must hold
 * uid strings, or the casts in execute throw ClassCastException.
 */
final class FriendSyncTransaction implements Realm.Transaction {
    private final List addedFriends;
    private final List changedFriends;
    private final List removedUids;
    /**
     * Server time of this sync; it is written to the FriendTag only when it is later than the
     * stored timestamp.
     */
    private final long serverTime;

    FriendSyncTransaction(List addedFriends, List changedFriends, List removedUids, long serverTime) {
        this.addedFriends = addedFriends;
        this.changedFriends = changedFriends;
        this.removedUids = removedUids;
        this.serverTime = serverTime;
    }

    @Override
    public final void execute(Realm realm) {
        List added = this.addedFriends;
        List changed = this.changedFriends;
        List removed = this.removedUids;
        long time = this.serverTime;
        int i = 0;
        while (added != null && i < added.size()) {
            ServerFriend serverFriend = (ServerFriend) added.get(i);
            DebugLog.info("ServerFriendStorage", "save: add" + serverFriend.toString());
            // Looks up the stored row by uid, and only the first match is merged.
            ServerFriend existing = realm.where(ServerFriend.class).equalTo("uid", serverFriend.getUid()).findFirst();
            if (existing != null) {
                // The phone only fills a gap: a stored phone is never overwritten, and an empty
                // incoming phone never clears one.
                if (!TextUtils.isEmpty(serverFriend.getPhone()) && TextUtils.isEmpty(existing.getPhone())) {
                    existing.setPhone(serverFriend.getPhone());
                }
                // The name follows the server only while the stored name still equals the last
                // server name, so a name edited locally is kept. Example: stored name "A", stored
                // server name "A", incoming server name "B": name, server name and sort key are
                // all taken from the incoming friend. If the stored name were "C", nothing would
                // change.
                if (TextUtils.equals(existing.getName(), existing.getServerName()) && !TextUtils.equals(existing.getName(), serverFriend.getServerName())) {
                    existing.setName(serverFriend.getName());
                    existing.setServerName(serverFriend.getServerName());
                    existing.setSortKey(ServerFriendStorage.toSortKey(serverFriend.getName()));
                }
                // Same rule for the relation type: it is taken from the server only when the
                // stored value still equals the last server value and differs from the incoming
                // one.
                if (existing.getRelationType() == existing.getServerRelationType() && existing.getRelationType() != serverFriend.getRelationType()) {
                    existing.setRelationType(serverFriend.getRelationType());
                    existing.setServerRelationType(serverFriend.getServerRelationType());
                }
            } else if (serverFriend.getRelationType() != 0 || UserIds.isValidUserId(serverFriend.getUid()) || "0_1".equals(serverFriend.getUid())) {
                realm.copyToRealmOrUpdate(serverFriend);
            }
            i++;
        }
        if (changed != null && changed.size() > 0) {
            DebugLog.info("ServerFriendStorage", "save: changed, size=" + changed.size());
            Iterator iterator = changed.iterator();
            while (iterator.hasNext()) {
                DebugLog.info("ServerFriendStorage", "save: changed, " + ((ServerFriend) iterator.next()));
            }
            // This runs after the added loop, so an entry that is in both lists ends with the
            // changed version's fields.
            realm.copyToRealmOrUpdate(changed);
        }
        if (removed != null && removed.size() > 0) {
            DebugLog.info("ServerFriendStorage", "save: removed, size=" + removed.size());
            Iterator iterator = removed.iterator();
            while (iterator.hasNext()) {
                DebugLog.info("ServerFriendStorage", "save: removed, uid=" + ((String) iterator.next()));
            }
            // removed friends keep their row but lose the relation
            for (ServerFriend removedFriend : realm.where(ServerFriend.class).in("uid", (String[]) removed.toArray(new String[removed.size()])).findAll()) {
                removedFriend.setRelationType(0);
                removedFriend.syncServerRelationType();
            }
        }
        // Only the first FriendTag is read. When none exists, one is created with the current
        // user's uid as its key.
        FriendTag uidFriendTag = realm.where(FriendTag.class).findFirst();
        if (uidFriendTag == null) {
            uidFriendTag = realm.createObject(FriendTag.class, UserIdHelper.getUid());
        }
        // The timestamp only moves forward. With 500 stored, a time of 400 leaves 500; a time of
        // 600 stores 600.
        if (time > uidFriendTag.getTimestamp()) {
            uidFriendTag.setTimestamp(time);
        }
    }
}
