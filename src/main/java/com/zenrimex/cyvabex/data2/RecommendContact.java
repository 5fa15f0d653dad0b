/*
 * Realm model for a suggested contact, keyed by uid, that may link to a ServerFriend record.
 * Answers derived from the server (friend and request state, avatar, server uid, display name)
 * read that link first and fall back to the contact's own fields, or to false or null, when it is
 * absent. updateType derives the stored type from the link and mutualNumber, so it must be run
 * again after either one changes for type to stay current. Named accessors wrap single-letter bb
 * accessors, and several of these share a letter and differ only by parameter type.
 */
package com.zenrimex.cyvabex.data2;

import android.text.TextUtils;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.cyvabex.cloud.lemon.MtcUser;

import io.realm.RealmObject;
import io.realm.bb;
import io.realm.annotations.PrimaryKey;

public class RecommendContact extends RealmObject implements bb {

    /**
     * This is not the key, so several contacts may share one uri.
     */
    private String uri;

    /**
     * Primary key, so each uid identifies at most one stored contact.
     */
    @PrimaryKey private String uid;

    private String name;

    private String avatarSmall;

    private long createDate;

    private boolean isNew;

    private int friend;

    private String senderName;

    private String source;

    /**
     * This is a nullable link, and every server-derived method checks q() for null before using
     * it.
     */
    private ServerFriend serverFriend;

    /**
     * updateType compares this with 2 to choose type 2.
     */
    private int mutualNumber;

    private boolean deleted;

    /**
     * Stored rather than computed, and written by updateType or setType.
     */
    private int type;

    public RecommendContact() {
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so Mtc_UserIsValidUid is called only with a
     * non-empty uid. For example, a null uid returns false without reaching that call.
     */
    public final boolean hasValidUid() {
        return !TextUtils.isEmpty(i()) && MtcUser.Mtc_UserIsValidUid(i());
    }

    /**
     * Returns false when no server friend is linked; otherwise it returns the linked record's
     * isFriend.
     */
    public final boolean isServerFriend() {
        return q() != null && q().isFriend();
    }

    /**
     * Returns false when unlinked; otherwise it returns the linked record's isRequested.
     */
    public final boolean isServerNew() {
        return q() != null && q().isRequested();
    }

    /**
     * When linked, the server thumbnail is returned as it is, even if that value is null. The
     * local avatarSmall is used only when no server friend is linked.
     */
    public final String getAvatar() {
        return q() != null ? q().getThumbnailUrl() : k();
    }

    /**
     * Returns null when no server friend is linked.
     */
    public final String getServerUid() {
        return q() != null ? q().getContactAddress() : null;
    }

    public final String getDisplayName() {
        // For example, a server name of "" or null, or a missing link, falls back to the local
        // name from j().
        String displayName = (q() != null) ? q().getDisplayName() : null;
        return TextUtils.isEmpty(displayName) ? j() : displayName;
    }

    // type: 1 = server friend has identity, 2 = at least two mutual contacts, 3 = otherwise
    public final void updateType() {
        // Identity is checked first, so a linked friend with identity gets type 1 even when
        // mutualNumber is 5. Without identity, mutualNumber 2 gives type 2 and mutualNumber 1
        // gives type 3.
        if (q() != null && q().hasIdentity()) {
            c(1);
        } else if (r() >= 2) {
            c(2);
        } else {
            c(3);
        }
    }

    @Override
    public String toString() {
        return "RecommendContact{" +
                "uri='" + h() + '\'' +
                ", uid='" + i() + '\'' +
                ", name='" + j() + '\'' +
                ", avatarSmall='" + k() + '\'' +
                ", createDate=" + l() +
                ", isNew=" + m() +
                ", friend=" + n() +
                ", senderName='" + o() + '\'' +
                ", source='" + p() + '\'' +
                ", serverFriend=" + q() +
                ", mutualNumber=" + r() +
                ", deleted=" + s() +
                ", type=" + I_() +
                '}';
    }

    // Named accessors, each over the proxy accessor of the same field.
    public String getUri() { return h(); }
    public void setUri(String uri) { a(uri); }
    public String getUid() { return i(); }
    public String getName() { return j(); }
    /**
     * c(String) sets name while c(int) sets type, so the argument type decides which field
     * changes.
     */
    public void setName(String name) { c(name); }
    public void setCreateDate(long createDate) { a(createDate); }
    public boolean isNew() { return m(); }
    public void setNew(boolean isNew) { a(isNew); }
    public int getFriend() { return n(); }
    public void setFriend(int friend) { a(friend); }
    public String getSource() { return p(); }
    public void setSource(String source) { f(source); }
    public ServerFriend getServerFriend() { return q(); }
    public void setServerFriend(ServerFriend serverFriend) { a(serverFriend); }
    public int getMutualNumber() { return r(); }
    public boolean isDeleted() { return s(); }
    public void setDeleted(boolean deleted) { b(deleted); }
    public String getAvatarSmall() { return k(); }
    public void setAvatarSmall(String avatarSmall) { d(avatarSmall); }
    public long getCreateDate() { return l(); }
    public String getSenderName() { return o(); }
    public void setSenderName(String senderName) { e(senderName); }
    public void setMutualNumber(int mutualNumber) { b(mutualNumber); }
    public int getType() { return I_(); }
    public void setType(int type) { c(type); }

    // Field accessors declared by the Realm proxy interface
    @Override
    public int I_() {
        return type;
    }

    @Override
    public void a(int friend) {
        this.friend = friend;
    }

    @Override
    public void a(long createDate) {
        this.createDate = createDate;
    }

    @Override
    public void a(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    @Override
    public void a(String uri) {
        this.uri = uri;
    }

    /**
     * a(boolean) sets isNew, while b(boolean) sets deleted.
     */
    @Override
    public void a(boolean aNew) {
        isNew = aNew;
    }

    /**
     * b(int) sets mutualNumber, while a(int) sets friend.
     */
    @Override
    public void b(int mutualNumber) {
        this.mutualNumber = mutualNumber;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void b(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void c(int type) {
        this.type = type;
    }

    @Override
    public void c(String name) {
        this.name = name;
    }

    @Override
    public void d(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    @Override
    public void e(String senderName) {
        this.senderName = senderName;
    }

    @Override
    public void f(String source) {
        this.source = source;
    }

    @Override
    public String h() {
        return uri;
    }

    @Override
    public String i() {
        return uid;
    }

    @Override
    public String j() {
        return name;
    }

    @Override
    public String k() {
        return avatarSmall;
    }

    @Override
    public long l() {
        return createDate;
    }

    @Override
    public boolean m() {
        return isNew;
    }

    @Override
    public int n() {
        return friend;
    }

    @Override
    public String o() {
        return senderName;
    }

    @Override
    public String p() {
        return source;
    }

    @Override
    public ServerFriend q() {
        return serverFriend;
    }

    @Override
    public int r() {
        return mutualNumber;
    }

    @Override
    public boolean s() {
        return deleted;
    }
}
