package com.zenrimex.cyvabex.message;

import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.ah;

/**
 * Links the given server friend to the conversation when the realm runs it.
 */
final class CallUpdateTransaction implements ah.a_2 {

    private final Conversation conversation;
    private final ServerFriend callRecord;

    CallUpdateTransaction(Conversation conversation, ServerFriend callRecord) {
        this.conversation = conversation;
        this.callRecord = callRecord;
    }

    @Override
    public final void a(ah realm) {
        conversation.a(callRecord);
    }
}
