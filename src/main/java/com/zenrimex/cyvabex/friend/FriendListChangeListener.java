/*
 * Links newly inserted friend rows to existing local records. It watches the live ServerFriend
 * query that ServerFriendManager.init attaches it to. For each inserted row it makes sure a
 * relation exists through ServerFriendManager.getOrCreateRelation. It then points every
 * ServerMember with the same uid, and every still-unlinked Contact whose value equals the friend's
 * uid or phone, at that relation. All linking runs in one asynchronous transaction on
 * ServerFriendManager.realm, so that Realm must be open whenever the listener fires.
 */
package com.zenrimex.cyvabex.friend;

import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.util.NullChecks;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

final class FriendListChangeListener implements OrderedRealmCollectionChangeListener {

    /**
     * One shared instance, so init can later detach exactly the object it attached.
     */
    private static final FriendListChangeListener INSTANCE = new FriendListChangeListener();

    private FriendListChangeListener() { }

    public static OrderedRealmCollectionChangeListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onChange(Object obj, OrderedCollectionChangeSet changeSet) {
        // The cast relies on the listener being attached to ServerFriend results, as
        // ServerFriendManager.init does.
        RealmResults<ServerFriend> result = (RealmResults<ServerFriend>) obj;

        // A null change set does no work, and only insertions are acted on; deletions and
        // modifications in a non-null set are ignored.
        if (changeSet != null) {
            // Query results are updated
            OrderedCollectionChangeSet.Range[] insertionRanges = changeSet.getInsertionRanges();
            if (insertionRanges.length > 0) {
                // If the contacts exists in local early, update the data, combine serverFriend to
                // contact and groupMember
                List<ServerFriend> refreshList = new ArrayList<>();
                for (int ai = 0; ai < insertionRanges.length; ai++) {
                    OrderedCollectionChangeSet.Range insertionRange = insertionRanges[ai];
                    // Each range covers startIndex up to startIndex + length - 1; a range with
                    // start 3 and length 2 visits rows 3 and 4 of the current results.
                    for (int i = insertionRange.startIndex; i < insertionRange.startIndex + insertionRange.length; i++) {
                        ServerFriend serverFriend = NullChecks.requireNonNull(result.get(i));
                        // Copies are collected instead of the live rows because the async
                        // transaction runs on another thread, and live Realm rows are bound to the
                        // thread of their Realm.
                        refreshList.add(serverFriend.copy());
                    }
                }
                if (refreshList.size() > 0) {
                    ServerFriendManager.realm.executeTransactionAsync(realm -> {
                        for (ServerFriend serverFriend : refreshList) {
                            // preferServerRelation false returns the first row with this uid
                            // whatever its relationType. The call already runs inside the async
                            // transaction, so getOrCreateRelation writes without opening its own.
                            ServerFriend relation = ServerFriendManager.getOrCreateRelation(realm,
                                    serverFriend.getUid(), null, false,
                                    serverFriend.getDisplayName(), serverFriend.getThumbnailUrl());

                            if (relation != null) {
                                List<ServerMember> groupMembers = realm.where(ServerMember.class)
                                        .equalTo("uid", serverFriend.getUid()).findAll();
                                for (ServerMember groupMember : groupMembers) {
                                    groupMember.setServerFriend(relation);
                                }

                                // Only contacts with no serverFriend yet are matched, so an
                                // existing contact link is never replaced.
                                List<Contact> contacts = realm.where(Contact.class)
                                        .isNull("serverFriend").beginGroup()
                                        .equalTo("value", serverFriend.getUid()).or()
                                        .equalTo("value", serverFriend.getPhone()).endGroup()
                                        .findAll();
                                for (Contact contact : contacts) {
                                    contact.setServerFriend(relation);
                                }
                            }
                        }
                    });
                }
            }

        }
    }
}
