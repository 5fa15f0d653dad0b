package com.zenrimex.cyvabex.data;

/**
 * Posted on EventBus for an incoming IM message: its info type, the conversation uid, the peer's
 * uri and the sender's uid.
 */
public class MessageInfoEvent {
    public final String type;
    public final String uid;
    public final String callId;
    public final String senderUid;

    public MessageInfoEvent(String type, String uid, String callId, String senderUid) {
        this.type = type;
        this.uid = uid;
        this.callId = callId;
        this.senderUid = senderUid;
    }
}
