/*
 * Stores suggested contacts as RecommendContact rows keyed by uid and changes their flags.
 * addOrUpdateContact inserts or refreshes a row inside the caller's transaction and links it to a
 * ServerFriend relation. markContactRead and clearContactFlag each open the default realm, run one
 * transaction for a uid and close the realm again.
 */
package com.zenrimex.cyvabex.data2;

import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.cyvabex.ui.DebugLog;

import io.realm.Realm;

public final class SuggestedContactStore {
    /**
     * Returns true only when a new row is inserted, false when an existing one is updated. Callers
     * such as saveReceivedContact place it between realm.beginTransaction() and realm.commitTransaction().
     */
    public static boolean addOrUpdateContact(Realm realm, Person person, String source, long createDate) {
        boolean hasContact;

        DebugLog.info("SuggestedContact", "addContactInTransaction");
        DebugLog.info("SuggestedContact", "addContactInTransaction @1 source: " + source + " uri: " + person.uri);
        // Only the first row with this uid is read, and the update path changes only that row.
        RecommendContact contact = realm.where(RecommendContact.class).equalTo("uid", person.uid).findFirst();

        // A row that exists but is no longer valid falls through to the insert branch, as a
        // missing one does.
        if (contact != null && contact.isValid()) {
            DebugLog.info("SuggestedContact", "addContactInTransaction @3 contact is NOT null");
            contact.setName(person.displayName);
            contact.setAvatarSmall(person.avatarSmall);
            // Every refresh resets the friend flag to 0 and overwrites name, avatar and mutual
            // number. uri and createDate keep their first values.
            contact.setFriend(0);
            contact.setMutualNumber(person.type);
            // isNew is always set for a friend request or name card. For other sources it is set
            // only if the stored source was neither from_new_contact nor from_new_recommend.
            // Example: a row saved as from_friend_request and now saved as from_new_contact
            // becomes new, while one already saved as from_new_contact keeps its current flag.
            if ("from_friend_request".equals(source)) {
                contact.setNew(true);
            } else if ("from_name_card".equals(source)) {
                contact.setNew(true);
            } else if (!"from_new_contact".equals(contact.getSource()) && !"from_new_recommend".equals(contact.getSource())) {
                contact.setNew(true);
            }

            // The checks above read the old source before setSource overwrites it here, so this
            // order must be kept.
            DebugLog.info("SuggestedContact", "addContactInTransaction @3 before source: " + contact.getSource());
            contact.setSource(source);
            contact.setServerFriend(ServerFriendManager.getOrCreateRelation(realm, person.uid, person.uri, false, person.displayName, person.avatarSmall));
            contact.updateType();
            hasContact = false;
        } else {
            DebugLog.info("SuggestedContact", "addContactInTransaction @3 contact is null");
            // The new row is built unmanaged, and copyToRealm then stores it using the transaction
            // the caller opened.
            final RecommendContact c = new RecommendContact();
            c.setMutualNumber(person.type);
            c.setName(person.displayName);
            c.setAvatarSmall(person.avatarSmall);
            c.setUri(person.uri);
            c.setUid(person.uid);
            c.setCreateDate(createDate);
            c.setNew(true);
            c.setFriend(0);
            c.setSource(source);
            c.setServerFriend(ServerFriendManager.getOrCreateRelation(realm, person.uid, person.uri, false, person.displayName, person.avatarSmall));
            c.updateType();

            realm.copyToRealm(c);
            hasContact = true;
        }

        return hasContact;
    }

    public static void markContactRead(String uid) {
        // The realm is closed in finally even when the transaction throws. executeTransaction
        // cancels its own transaction before rethrowing.
        final Realm realm = RealmManager.getDefaultRealm();

        try {
            // ContactUpdateTransaction sets the deleted flag on the matching row; an unknown uid
            // changes nothing.
            realm.executeTransaction(new ContactUpdateTransaction(uid));
        } finally {
            realm.close();
        }

    }

    public static void clearContactFlag(String uid) {
        final Realm realm = RealmManager.getDefaultRealm();

        try {
            // Same open, execute and close pattern, with ClearNewFlagTransaction doing the work.
            realm.executeTransaction(new ClearNewFlagTransaction(uid));
        } finally {
            realm.close();
        }

    }
}
