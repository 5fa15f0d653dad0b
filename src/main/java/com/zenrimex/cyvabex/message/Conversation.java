/*
 * Realm model for one conversation: uid and uri identify it, and it also holds a name, unread
 * count, call or message details, a linked ServerFriend, a draft and a sender name. Every field is
 * read and written only through the short-named accessors, which the named getters and setters,
 * toString and updateFromMessage all wrap. updateFromMessage copies a CallLog's values in, and the
 * name getters prefer the linked friend over the stored name whenever that friend is still valid.
 */
package com.zenrimex.cyvabex.message;

import android.text.TextUtils;

import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.l;

public class Conversation extends RealmObject implements l {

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
    /**
     * Linked friend record; it may be null, and it may become invalid once deleted, which is why
     * the name getters check isValid before reading it.
     */
    private ServerFriend serverFriend;
    private String draft;
    private String senderName;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public Conversation() {
    }

    // Public methods.
    /**
     * Update conversation info pulled out from the given message.
     */
    public final void updateFromMessage(CallLog message) {
        // A null message is ignored; the other fields are copied unconditionally, so a null or
        // zero value from the message overwrites the stored one.
        if (message != null) {
            d(message.k());
            a(message.l());
            a(message.m());
            b(message.n());
            c(message.o());
            b(message.p());
            b(message.s());
            c(message.G_());
            d(message.u());
            e(message.x());
            g(message.z());

            // uid and name are replaced only when the message gives non-empty text, so an empty
            // value keeps the stored uid or name.
            if (!TextUtils.isEmpty(message.r())) {
                b(message.r());
            }
            if (!TextUtils.isEmpty(message.v())) {
                c(message.v());
            }
        }
    }

    public final String getServerName() {
        // Returns null when there is no linked friend or it is no longer valid, for example after
        // it was deleted; otherwise it reads the value from the friend.
        return q() != null && q().isValid() ? q().s() : null;
    }

    public final String getDisplayName() {
        // Prefers the linked friend's display name; without a valid friend it falls back to the
        // stored name, which may itself be null.
        return q() != null && q().isValid() ? q().getDisplayName() : e();
    }

    @Override
    public String toString() {
        // Reads through the accessor methods, not the fields, because a managed Realm object keeps
        // its values in the database and its fields are not filled in.
        return "Conversation{" +
                "uri='" + c() + '\'' +
                ", uid='" + d() + '\'' +
                ", name='" + e() + '\'' +
                ", unreadCount=" + f() +
                ", callId='" + g() + '\'' +
                ", timestamp=" + h() +
                ", incoming=" + i() +
                ", state=" + j() +
                ", type=" + k() +
                ", read=" + l() +
                ", startTime=" + m() +
                ", endTime=" + n() +
                ", reason=" + o() +
                ", content='" + p() + '\'' +
                ", serverFriend=" + q() +
                ", draft='" + r() + '\'' +
                ", senderName='" + s() + '\'' +
                '}';
    }

    // Named accessors, each over the proxy accessor of the same field.
    public String getUri() { return c(); }
    public String getUid() { return d(); }
    public void setUid(String uid) { b(uid); }
    public String getName() { return e(); }
    public void setName(String name) { c(name); }
    public int getUnreadCount() { return f(); }
    public void setUnreadCount(int unreadCount) { a(unreadCount); }
    public long getTimestamp() { return h(); }
    public boolean isIncoming() { return i(); }
    public int getState() { return j(); }
    public void setState(int state) { b(state); }
    /**
     * getState, getStatus and getCallState all read the same state field, so setState changes the
     * value all three return.
     */
    public int getStatus() { return j(); }
    public int getCallState() { return j(); }
    /**
     * getMessageType and getCallType both return type; getMessageId returns callId.
     */
    public int getMessageType() { return k(); }
    public int getFailReason() { return o(); }
    public long getStartTime() { return m(); }
    public long getEndTime() { return n(); }
    public String getContent() { return p(); }
    public String getDraft() { return r(); }
    public String getSenderName() { return s(); }
    public String getMessageId() { return g(); }
    public int getCallType() { return k(); }
    public ServerFriend getFriend() { return q(); }

    // Getter / Setter

    @Override
    public void a(String uri) {
        // Each short-named pair below is one field's setter and getter; the overloads differ only
        // in parameter type, so a(String) sets uri, while a(int) sets the unread count and a(long)
        // sets the timestamp.
        this.uri = uri;
    }

    @Override
    public String c() {
        return uri;
    }

    @Override
    public void b(String uid) {
        this.uid = uid;
    }

    @Override
    public String d() {
        return uid;
    }

    @Override
    public void c(String name) {
        this.name = name;
    }

    @Override
    public String e() {
        return name;
    }

    @Override
    public void a(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public int f() {
        return unreadCount;
    }

    @Override
    public void d(String callId) {
        this.callId = callId;
    }

    @Override
    public String g() {
        return callId;
    }

    @Override
    public void a(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long h() {
        return timestamp;
    }

    @Override
    public void a(boolean incoming) {
        this.incoming = incoming;
    }

    @Override
    public boolean i() {
        return incoming;
    }

    @Override
    public void b(int state) {
        this.state = state;
    }

    @Override
    public int j() {
        return state;
    }

    @Override
    public void c(int type) {
        this.type = type;
    }

    @Override
    public int k() {
        return type;
    }

    @Override
    public void b(boolean read) {
        this.read = read;
    }

    @Override
    public boolean l() {
        return read;
    }

    @Override
    public void b(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long m() {
        return startTime;
    }

    @Override
    public void c(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public long n() {
        return endTime;
    }

    @Override
    public void d(int reason) {
        this.reason = reason;
    }

    @Override
    public int o() {
        return reason;
    }

    @Override
    public void e(String content) {
        this.content = content;
    }

    @Override
    public String p() {
        return content;
    }

    @Override
    public void a(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    @Override
    public ServerFriend q() {
        return serverFriend;
    }

    @Override
    public void f(String draft) {
        this.draft = draft;
    }

    @Override
    public String r() {
        return draft;
    }

    @Override
    public void g(String senderName) {
        this.senderName = senderName;
    }

    @Override
    public String s() {
        return senderName;
    }
}
