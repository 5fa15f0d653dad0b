package com.zenrimex.cyvabex.message;

import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;

/**
 * One row of the calls list: the last call with a peer and the number of missed calls not yet
 * seen. The fields are those of the CallConversation schema in RealmManager's migration; the
 * call fields mean what they mean in CallLog. Call type 1 is a video call.
 */
public class CallConversation extends RealmObject {

    private String uri;
    private String uid;
    private String name;
    private int unreadCount;
    private String callId;
    private long timestamp;
    private boolean incoming;
    private int state;
    private int type;
    private boolean read;
    private long startTime;
    private long endTime;
    private int reason;
    private String content;
    private ServerFriend serverFriend;
    private String senderName;

    public CallConversation() {
    }

    /**
     * Copies the call fields of the log. The uid and name are only replaced by non-empty values.
     */
    public final void updateFromCall(CallLog log) {
        uri = log.getUri();
        if (log.getUid() != null && !log.getUid().isEmpty()) {
            uid = log.getUid();
        }
        String peerName = log.getName() == null || log.getName().isEmpty() ? log.getGroupName() : log.getName();
        if (peerName != null && !peerName.isEmpty()) {
            name = peerName;
        }
        callId = log.k();
        timestamp = log.getTimestamp();
        incoming = log.isIncoming();
        state = log.getState();
        type = log.getType();
        read = log.isRead();
        startTime = log.getStartTime();
        endTime = log.getEndTime();
        reason = log.getReason();
        content = log.getContent();
    }

    private boolean hasRelation() {
        return serverFriend != null && serverFriend.isValid();
    }

    public String getDisplayName() {
        if (hasRelation() && !serverFriend.getDisplayName().isEmpty()) {
            return serverFriend.getDisplayName();
        }
        return name;
    }

    public String getAvatarUrl() {
        return hasRelation() ? serverFriend.s() : null;
    }

    public String getDisplayNumber() {
        return hasRelation() ? serverFriend.o() : null;
    }

    public ServerFriend getRelation() {
        return hasRelation() ? serverFriend : null;
    }

    public void setRelation(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public boolean isVideo() {
        return type == 1;
    }

    public String getUri() {
        return uri;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return uri;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getTime() {
        return timestamp;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCallType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFailReason() {
        return reason;
    }

    public String getDescription() {
        return content;
    }
}
