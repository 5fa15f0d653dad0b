/*
 * Handles the reply to the buddy property query that ContactQueryCallback starts for a typed
 * number. An ok notification's nickname and thumbnail URL go into the fragment's pendingContact.
 * For any notification, the header row is then redrawn from pendingContact and the callback
 * removes itself.
 */
package com.zenrimex.cyvabex;

import android.text.TextUtils;

import com.cyvabex.ui.MtcNotify;

import org.json.JSONException;
import org.json.JSONObject;

final class BuddyQueryCallback implements MtcNotify.NotifyCallback {
    final ChooseUserFragment fragment;

    BuddyQueryCallback(ChooseUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNotify(String name, int callbackId, String args) {
        if ("MtcBuddyQueryPropertyOkNotification".equals(name)) {
            try {
                JSONObject response = new JSONObject(args);
                String propertyKey = response.optString("MtcBuddyPropertyKey");
                // The property value is a JSON string nested in the outer object, so it is parsed
                // a second time. A malformed value lands in the catch and leaves pendingContact
                // unchanged.
                JSONObject key = new JSONObject(propertyKey);

                String nickName = key.optString("Basic.NickName");
                String thumbnailUrl = key.optString("thumbnailUrl");

                fragment.pendingContact.thumbnailUrl = thumbnailUrl;
                // Only a non-empty nickname replaces the name, so a name found among system
                // contacts stays; the thumbnail URL is set either way.
                if (!TextUtils.isEmpty(nickName)) fragment.pendingContact.displayName = nickName;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        fragment.adapter.setHeaderInfo(fragment.pendingContact);
        MtcNotify.removeCallback(callbackId, this);
    }
}
