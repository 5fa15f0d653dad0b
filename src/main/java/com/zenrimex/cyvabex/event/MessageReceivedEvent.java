package com.zenrimex.cyvabex.event;

import com.zenrimex.cyvabex.data.MessageInfoEvent;

/**
 * Posted on EventBus by MessageManager for every received info message that was not sent by this
 * user. Subscribers of MessageInfoEvent get it too.
 */
public final class MessageReceivedEvent extends MessageInfoEvent {
    public final String uri;
    public final String groupName;
    public final String senderName;
    public final String content;
    public final String attachmentKey;
    public final long timestamp;
    public final String messageId;

    public MessageReceivedEvent(String uid, String uri, String groupName, String senderUid, String senderName,
                                String type, String content, String attachmentKey, long timestamp, String messageId) {
        super(type, uid, uri, senderUid);
        this.uri = uri;
        this.groupName = groupName;
        this.senderName = senderName;
        this.content = content;
        this.attachmentKey = attachmentKey;
        this.timestamp = timestamp;
        this.messageId = messageId;
    }
}
