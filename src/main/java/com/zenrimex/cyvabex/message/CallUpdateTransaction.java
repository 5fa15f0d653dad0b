/*
 * Realm transaction that links a ServerFriend to a Conversation; Realm allows changes to a managed
 * object only inside a write transaction, so the assignment runs in execute.
 */
package com.zenrimex.cyvabex.message;

import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.Realm;

final class CallUpdateTransaction implements Realm.Transaction {

    private final Conversation conversation;
    private final ServerFriend callRecord;

    CallUpdateTransaction(Conversation conversation, ServerFriend callRecord) {
        this.conversation = conversation;
        this.callRecord = callRecord;
    }

    @Override
    public final void execute(Realm realm) {
        conversation.a(callRecord);
    }
}
