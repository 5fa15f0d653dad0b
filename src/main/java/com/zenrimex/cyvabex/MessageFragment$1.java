/*
 * Deletes one conversation and its messages from Realm in the background;
 * MessageFragment.deleteConversation runs it through RealmTaskRunner. The constructor hands the
 * context and uid to RealmTask, and execute treats its parameter as the conversation uid.
 * Everything is deleted inside one transaction, and image-type messages release their cached files
 * first.
 */
package com.zenrimex.cyvabex;

import android.content.Context;

import com.zenrimex.cyvabex.cache.CacheManager;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.message.ConversationManager3;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageFragment$1 extends RealmTask {
    final MessageFragment fragment;

    MessageFragment$1(MessageFragment fragment, Context context, String uid) {
        super(context, uid);
        this.fragment = fragment;
    }

    @Override
    protected final void execute(Object param) {
        Conversation conversation = this.realm.where(Conversation.class).equalTo("uid", (String) param).findFirst();
        // A uid with no stored conversation does nothing.
        if (conversation != null) {
            this.realm.beginTransaction();
            try {
                for (CallLog message : ConversationManager3.queryMessages(this.realm, conversation)) {
                    // Messages of type 6 carry JSON content, and the entries under
                    // thumbnailLocalPath and originalUrl are released from CacheManager before the
                    // row is deleted.
                    if (message.getType() == 6) {
                        try {
                            JSONObject object = new JSONObject(message.getContent());
                            CacheManager.release(this.realm, object.optString("thumbnailLocalPath"));
                            CacheManager.release(this.realm, object.optString("originalUrl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    message.deleteFromRealm();
                }
                conversation.deleteFromRealm();
                this.realm.commitTransaction();
            } catch (Throwable e) {
                if (this.realm.isInTransaction()) {
                    this.realm.cancelTransaction();
                }
                e.printStackTrace();
            }
        }
    }
}
