/*
 * Runs one Realm transaction that deletes conversations sharing the same uid and uri, keeping the
 * first one the query returns for each pair.
 */
package com.zenrimex.cyvabex.message;

import com.zenrimex.cyvabex.data2.RealmTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Removes duplicated conversations, keeping the newest one of each uid and uri pair.
 */
final class ConversationInitTask extends RealmTask {

    ConversationInitTask() {
        super(null);
    }

    @Override
    protected final void execute(Object arg) {
        // Realm cancels the transaction if it throws, so either every duplicate is deleted or none
        // are.
        realm.executeTransaction(ConversationInitTask::removeDuplicateConversations);
    }

    static void removeDuplicateConversations(Realm realm) {
        final RealmResults<Conversation> conversations = ConversationManager3.queryConversations(realm);
        final Set<String> keys = new HashSet<>();
        final List<Conversation> duplicates = new ArrayList<>();
        for (Conversation conversation : conversations) {
            // The key is uid, an underscore, then uri; for example uid "u1" and uri "x" give
            // "u1_x", and a conversation with both null gives "null_null", so such conversations
            // match each other.
            final String key = conversation.d() + "_" + conversation.c();
            if (keys.contains(key)) {
                duplicates.add(conversation);
                continue;
            }
            keys.add(key);
        }
        // Deletion waits for a second pass, so the first loop only reads the results.
        for (Conversation conversation : duplicates) {
            conversation.deleteFromRealm();
        }
    }

}
