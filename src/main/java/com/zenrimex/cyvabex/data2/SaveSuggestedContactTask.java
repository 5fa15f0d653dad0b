/*
 * A RealmTask that stores an outgoing CallLog for a suggested contact and then passes a copy to
 * MessageManager.updateMessage. When UserIds.isValidUserId accepts the uid, it first sends a
 * friend request and builds the message with type 7; otherwise it uses type 10. In both cases the
 * state is set to 101 before insertion.
 */
package com.zenrimex.cyvabex.data2;

import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.util.UserIds;

public final class SaveSuggestedContactTask extends RealmTask {
    final String uid;
    final String displayName;
    final String uri;

    public SaveSuggestedContactTask(String uid, String displayName, String uri) {
        super(null);
        this.uid = uid;
        this.displayName = displayName;
        this.uri = uri;
    }

    @Override
    protected final void execute(Object item) {
        CallLog message;
        if (UserIds.isValidUserId(this.uid)) {
            MessageManager.sendFriendRequest(this.uid);
            message = CallLog.createOutgoingCall(this.uid, this.displayName, this.uri, 7, null);
            message.setState(101);
            message = MessageStorage.addMessageIfAbsent(this.realm, message);
        } else {
            message = CallLog.createOutgoingCall(this.uid, this.displayName, this.uri, 10, null);
            message.setState(101);
            message = MessageStorage.addMessageIfAbsent(this.realm, message);
        }

        // Skipped when addMessageIfAbsent returns null, so no update is sent for that case.
        if (message != null) {
            MessageManager.updateMessage(this.realm, message.copy());
        }
    }
}
