/*
 * Records a batch of discovered people as suggested contacts. When includeNew is set, it also
 * shows a notification for each newly added visible person.
 */
package com.zenrimex.cyvabex.cloud;

import android.text.TextUtils;

import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.SuggestedContactStore;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

final class NewContactsTransaction implements Realm.Transaction {
    private final List<Person> contacts;
    private final boolean includeNew;

    NewContactsTransaction(List<Person> contacts, boolean includeNew) {
        this.contacts = contacts;
        this.includeNew = includeNew;
    }

    @Override
    public void execute(Realm realm) {
        List<Person> contacts = this.contacts;
        boolean includeNew = this.includeNew;
        // One timestamp is taken for the whole batch, so every contact added in this call gets the
        // same time.
        final long now = System.currentTimeMillis();
        final List<Person> newContacts = new ArrayList<>();
        for (Person contact : contacts) {
            // The logged-in user is never suggested to themselves.
            if (TextUtils.equals(contact.uid, UserIdHelper.getUid())) {
                continue;
            }
            final ServerFriend relation = ServerFriendManager.getOrCreateRelation(
                    realm, contact.uid, contact.uri, false, contact.displayName, contact.avatarSmall, false);
            // People who are already friends, or who have a pending request, are not suggested.
            if (relation != null && (relation.isFriend() || relation.isRequested())) {
                continue;
            }
            final boolean added = SuggestedContactStore.addOrUpdateContact(realm, contact,
                    contact.hidden ? "from_new_recommend" : "from_new_contact", now);
            // Example: with includeNew true, an added visible person is notified, while a hidden
            // one is stored as a suggestion but not notified; with includeNew false, nobody is
            // notified.
            if (!added || !includeNew || contact.hidden) {
                continue;
            }
            newContacts.add(contact);
        }

        if (newContacts.size() > 0) {
            for (Person contact : newContacts) {
                com.zenrimex.cyvabex.data2.SuggestedContactHelper.showSuggestedContactsNotification(contact.uid, contact.displayName);
            }
        }
    }
}
