/*
 * Receives the result of the uid lookup for the fragment's pendingContact URI. On success the
 * contact is marked resolved and its id stored. When signed out, the header row is shown at once;
 * when signed in, a BuddyQueryCallback is registered and the nickname and thumbnail of that URI
 * are requested, leaving the header to that callback. On failure the contact is marked unresolved
 * and shown as it is.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.friend.UidManager;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.cloud.lemon.MtcBuddy;

import org.json.JSONArray;

import java.util.Map;

final class ContactQueryCallback implements UidManager.FindUidListener {
    final ChooseUserFragment fragment;

    ContactQueryCallback(ChooseUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Map<String, String> uidMap) {
        // Ignored once no contact is pending. cyvabexId is null when uidMap has no entry for the
        // uri.
        if (fragment.pendingContact != null) {
            fragment.pendingContact.resolved = true;
            fragment.pendingContact.cyvabexId = uidMap.get(fragment.pendingContact.uri);

            if (!LoginManager.isLoggedIn()) {
                fragment.adapter.setHeaderInfo(fragment.pendingContact);
            } else {
                // The id from addCallback ties the property reply to the new BuddyQueryCallback.
                // The property names are sent as the JSON text ["Basic.NickName","thumbnailUrl"].
                int taskId = MtcNotify.addCallback(new BuddyQueryCallback(fragment));
                JSONArray jsonArray = new JSONArray();
                jsonArray.put("Basic.NickName");
                jsonArray.put("thumbnailUrl");
                String property = jsonArray.toString();
                MtcBuddy.Mtc_BuddyQueryProperty(taskId, fragment.pendingContact.uri, property);
            }
        }
    }

    @Override
    public void onFailure(int err, Map<String, String> uidMap) {
        if (fragment.pendingContact != null) {
            fragment.pendingContact.resolved = false;
            fragment.adapter.setHeaderInfo(fragment.pendingContact);
        }
    }
}
