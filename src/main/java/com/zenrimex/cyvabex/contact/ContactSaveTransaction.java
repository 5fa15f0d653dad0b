/*
 * Realm transaction that stores the result of a uid lookup. For each new contact it records the
 * found uid and links or creates a ServerFriend, then writes all new contacts. Contacts that are
 * not friends and whose relation check fails become suggestion candidates, but only after a first
 * sync has completed. For changed contacts whose number now maps to a valid uid, it rebuilds the
 * ServerFriend under that uid and moves call logs and conversations off the old contact address.
 * It then either notifies about a joined friend or shows a suggestion. Everything runs inside the
 * one transaction that SyncListener starts asynchronously.
 */
package com.zenrimex.cyvabex.contact;

import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.FriendUtils;
import com.zenrimex.cyvabex.data2.SuggestedContactHelper;
import com.zenrimex.cyvabex.data2.SuggestedContactStore;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.util.UserIds;
import com.cyvabex.ui.DebugLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ContactSaveTransaction implements Realm.Transaction {

    private final List newContacts;
    /**
     * Maps a phone URI from Contact.getPhoneUri to the uid the server returned; a missing key
     * means no uid was found for that number.
     */
    private final Map uidByValue;
    private final List changedContacts;

    @Override
    public final void execute(Realm realm) {
        List newContacts = this.newContacts;
        // Value to UID map
        final Map uidByValue = this.uidByValue;
        List changedContacts = this.changedContacts;
        // One timestamp shared by every suggestion written in this run.
        long t = System.currentTimeMillis();
        List<Contact> list3 = new ArrayList<Contact>();
        for (Contact contact : (List<Contact>) newContacts) {
            String str = (String) uidByValue.get(contact.getPhoneUri());
            contact.d(str);
            // With no uid the relation is keyed by the phone value instead, so a contact without a
            // uid is still linked to a ServerFriend.
            ServerFriend serverFriend = ServerFriendManager.getOrCreateRelation(realm,
                TextUtils.isEmpty(str) ? contact.g() : str,
                contact.getPhoneUri(), false, contact.getDisplayName(), contact.getFriendDetail(), contact.g());
            contact.a(serverFriend);

            if (TextUtils.isEmpty(str)) {
                continue;
            }
            if (serverFriend != null && serverFriend.isFriend()) {
                continue;
            }
            // A contact reaches this check only if it has a uid and is not already a friend;
            // before the first sync has completed, no contact is suggested.
            if (!FriendUtils.checkRelation(realm, str, contact.getPhoneUri(), contact.getDisplayName(),
                    contact.getFriendDetail())
                && ContactManager.isInitialSyncDone()) {
                list3.add(contact);
            }
        }

        // Suggestions and notifications are made only when there are at most five candidates: a
        // change that adds three app users suggests all three, while a bulk import of six suggests
        // none. Kids channel builds never suggest.
        if (list3.size() <= 5) {
            if (!JApplication.isKidsChannel()) {
                for (Contact contact2 : list3) {
                    SuggestedContactStore.addOrUpdateContact(realm, Person.fromEntry(contact2), "from_new_contact", t);
                    SuggestedContactHelper.showSuggestedContactsNotification(contact2.n(), contact2.j());
                }
            }
        }

        DebugLog.info("ContactStorage", "addContactsInTransaction");
        if (newContacts == null || newContacts.size() == 0) {
            DebugLog.info("ContactStorage", "addContactsInTransaction nothing to add");
        } else {
            for (Contact contact2 : (List<Contact>) newContacts) {
                // Runs after the loop above, so each contact already carries its uid and
                // ServerFriend link when it is stored.
                realm.copyToRealmOrUpdate(contact2);
            }

            DebugLog.info("ContactStorage", "addContactsInTransaction done");
        }

        List<String> list = new ArrayList<String>();
        // Keeps only changed contacts whose phone URI now maps to a valid uid; the rest are left
        // untouched.
        for (Contact contact : (List<Contact>) changedContacts) {
            if (UserIds.isValidUserId((String) uidByValue.get(contact.getPhoneUri()))) {
                list.add(contact.g());
            }
        }

        if (list.size() > 0) {
            List<ServerFriend> list6 = new ArrayList<ServerFriend>();
            for (String value : list) {
                // The changed list holds unmanaged copies, so the managed row is looked up again
                // by value.
                Contact contact3 = realm.where(Contact.class).isNotEmpty("value").equalTo("value", value).findFirst();
                if (contact3 != null) {
                    String str3 = (String) uidByValue.get(contact3.getPhoneUri());
                    ServerFriend friend = ServerFriendManager.getOrCreateRelation(realm, contact3.getUidOrValue(),
                        contact3.getPhoneUri(), false, contact3.getDisplayName(), contact3.getFriendDetail(), false);
                    // An existing relation is copied, given the new uid and deleted, and the copy
                    // is saved below, so the relation is re-created under the new uid instead of
                    // being edited in place.
                    if (friend != null) {
                        ServerFriend friendCopy = friend.copy();
                        friendCopy.setUid(str3);
                        friend.deleteFromRealm();
                        friend = friendCopy;
                    } else {
                        friend = ServerFriendManager.getOrCreateRelation(realm, str3, contact3.getPhoneUri(),
                            false, contact3.getDisplayName(), contact3.getFriendDetail(), contact3.g());
                    }
                    // The managed object returned here is what the contact links to and what the
                    // follow-up loop reads.
                    ServerFriend copyToRealmOrUpdate = realm.copyToRealmOrUpdate(friend);
                    contact3.d(str3);
                    contact3.a(copyToRealmOrUpdate);
                    list6.add(copyToRealmOrUpdate);
                }
            }
            // Call logs and conversations still stored under the friend's contact address are moved
            // to the new uid.
            for (ServerFriend server : list6) {
                // Fields are read from an unmanaged copy; the uid changes go to the managed call
                // log and conversation rows.
                ServerFriend friend = server.copy();
                for (CallLog callLog : realm.where(CallLog.class)
                    .equalTo("uid", friend.getContactAddress())
                    .findAll()) {
                    callLog.setUid(friend.getUid());
                }

                for (Conversation conversation: realm.where(Conversation.class)
                    .equalTo("uid", friend.getContactAddress())
                    .findAll()) {
                    conversation.setUid(friend.getUid());
                }

                // Copied again after the moves, so the checks below read the relation's current
                // state.
                friend = server.copy();
                if (friend.isFriend()) {
                    MessageManager.notifyJoinedFriend(JApplication.instance, realm, friend);
                }

                // Unlike the new-contact path, this path has no five-candidate limit and no kids
                // channel check.
                if (!friend.isFriend() && !friend.isRequested() && ContactManager.isInitialSyncDone()) {
                    SuggestedContactStore.addOrUpdateContact(realm, Person.fromServerFriend(friend), "from_new_contact", t);
                    // The notification uses the local name of the first linked Contact when there
                    // is one, and otherwise the friend's name.
                    RealmResults<Contact> list8 = server.getIdentities();
                    String name = friend.getName();
                    if (list8 != null) {
                        if (list8.size() > 0) {
                            Contact contact4 = list8.get(0);
                            if (contact4 != null) {
                                name = contact4.j();
                            }
                        }
                    }
                    SuggestedContactHelper.showSuggestedContactsNotification(friend.getUid(), name);
                }
            }
        }
    }

    ContactSaveTransaction(List newcontact, Map uidByValue, List changedContacts) {
        this.newContacts = newcontact;
        this.uidByValue = uidByValue;
        this.changedContacts = changedContacts;
    }

}
