/*
 * Completes the invite flow begun in ChooseUserFragment's contactLookup by storing the resolved
 * ServerFriend as a friend. When the server record has no identities or no phone, the contact's
 * own name and its sort key are used instead. During the add, the fragment stops listening to
 * relationResults. In onFinish, the contact's uid is added to pendingUids, the list is refiltered
 * with the current query and the listener is reattached, so the new friend stays out of the
 * friends list.
 */
package com.zenrimex.cyvabex;

import android.text.TextUtils;

import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MtcFailedInfo;

final class ContactSaveListener implements ServerFriend.ResolveCallback {
    final ChooseUserFragment fragment;
    final Contact contact;

    ContactSaveListener(ChooseUserFragment fragment, Contact contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public void onResolved(ServerFriend u, boolean justDownloaded) {
        if ((u.getIdentities() == null || u.getIdentities().isEmpty()) || TextUtils.isEmpty(u.getPhone())) {
            // 未解析到
            u.setName(contact.getName());
            u.setSortKey(ServerFriendStorage.toSortKey(contact.getName()));
        }
        // 13 is the relationType that the fragment's friend queries select on.
        u.setRelationType(13);
        MtcUserManager.addFriend(fragment.realm, u, new MtcUserManager.FriendAddCallback() {
            @Override
            public void onStart2() {
                fragment.relationResults.removeChangeListener(fragment);
            }

            @Override
            public void onFailure(String json) {
                MtcFailedInfo failedInfo = InfoHelpers.fromJson(json, MtcFailedInfo.class);
                // A failure whose reason key is 2007 leads to updateFriend for the same record.
                if (failedInfo != null && failedInfo.getMtcBuddyReasonKey() == 2007) {
                    MtcUserManager.updateFriend(u, null);
                }
            }

            @Override
            public void onFinish() {
                if (!fragment.pendingUids.contains(contact.getUid())) {
                    fragment.pendingUids.add(contact.getUid());
                }
                fragment.filterByQuery(fragment.queryText);
                fragment.relationResults.addChangeListener(fragment);
            }
        });
    }
}
