/*
 * Stores a server-side friend record as a Realm object: named getters and setters delegate to
 * short accessors that read and write the fields. Derived values come from those fields: a URI
 * from phone, cyvabexId or uid, a display name picked from several fallbacks, and relation checks
 * on relationType. resolveAsync reuses a given friend or builds one and hands it to
 * ResolveCallback once it has a uid, looking that uid up in UidCache or through UidManager when
 * needed.
 */
package com.zenrimex.cyvabex.friend;

import android.text.TextUtils;

import com.zenrimex.cyvabex.call2.UidCache;
import com.zenrimex.cyvabex.contact.Contact;
import com.cyvabex.cloud.lemon.MtcUser;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.bg;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.util.Map;

/**
 * The String setters a through h store uid, name, serverName, nickName, sortKey, phone, cyvabexId
 * and thumbnailUrl. a(int) and b(int) store relationType and serverRelationType, and j() through
 * s() read the fields back in that order.
 */
public class ServerFriend extends RealmObject implements bg {

    public ServerFriend() {
        // A Realm-managed proxy needs its object context injected before any field is touched.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // identities is final, and Realm fills it from the serverFriend link on Contact; on an
        // instance built with new it stays null, which every identity check tolerates.
        identities = null;
        // Starts serverRelationType at 0 through the accessor, which a managed proxy can override.
        b(0);
    }

    /**
     * Primary key; both copy() and create() set it first.
     */
    @PrimaryKey private String uid;
    private String name;
    private String serverName;
    private String nickName;
    private String sortKey;
    private String phone;
    /**
     * 13 marks a friend and 16 a pending request, per isFriend and isRequested.
     */
    private int relationType;
    private int serverRelationType;
    private String cyvabexId;
    private String thumbnailUrl;
    /**
     * Contacts whose serverFriend field points at this record; this class only reads it.
     */
    @LinkingObjects("serverFriend") private final RealmResults<Contact> identities;

    // Named accessors, each over the proxy accessor of the same field.
    public String getUid() { return j(); }
    public void setUid(String uid) { a(uid); }
    public String getName() { return k(); }
    public void setName(String name) { b(name); }
    public String getServerName() { return l(); }
    public void setServerName(String serverName) { c(serverName); }
    public String getNickName() { return m(); }
    public void setNickName(String nickName) { d(nickName); }
    public String getSortKey() { return n(); }
    public void setSortKey(String sortKey) { e(sortKey); }
    public String getPhone() { return o(); }
    public void setPhone(String phone) { f(phone); }
    public int getRelationType() { return p(); }
    public void setRelationType(int relationType) { a(relationType); }
    public int getServerRelationType() { return q(); }
    public void setServerRelationType(int serverRelationType) { b(serverRelationType); }
    public String getCyvabexId() { return r(); }
    public void setCyvabexId(String cyvabexId) { g(cyvabexId); }
    public String getThumbnailUrl() { return s(); }
    public void setThumbnailUrl(String thumbnailUrl) { h(thumbnailUrl); }

    public void a(String uid) {
        this.uid = uid;
    }

    @Override
    public void b(String name) {
        this.name = name;
    }

    @Override
    public void c(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public void d(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void e(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public void f(String phone) {
        this.phone = phone;
    }

    @Override
    public void g(String cyvabexId) {
        this.cyvabexId = cyvabexId;
    }

    @Override
    public void h(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public void a(int relationType) {
        this.relationType = relationType;
    }

    @Override
    public void b(int serverRelationType) {
        this.serverRelationType = serverRelationType;
    }

    @Override
    public String j() {
        return uid;
    }

    @Override
    public String k() {
        return name;
    }

    @Override
    public String l() {
        return serverName;
    }

    @Override
    public String m() {
        return nickName;
    }

    @Override
    public String n() {
        return sortKey;
    }

    @Override
    public String o() {
        return phone;
    }

    @Override
    public int p() {
        return relationType;
    }

    @Override
    public int q() {
        return serverRelationType;
    }

    @Override
    public String r() {
        return cyvabexId;
    }

    @Override
    public String s() {
        return thumbnailUrl;
    }

    /**
     * URI source in priority order: phone, then cyvabexId as a username, then the uid.
     */
    public final String getUri() {
        // Example: phone "123" gives the phone URI even when cyvabexId is also set; with both
        // empty, Mtc_UserFormUri(4, uid) is used, whatever the uid is.
        if (!TextUtils.isEmpty(o())) {
            return MtcUser.Mtc_UserFormUriX("phone", o());
        } else if (!TextUtils.isEmpty(r())) {
            return MtcUser.Mtc_UserFormUriX("username", r());
        } else {
            return MtcUser.Mtc_UserFormUri(4, j());
        }
    }

    public final boolean isFriend() {
        return p() == 13;
    }

    public final boolean isRequested() {
        return p() == 16;
    }

    public final boolean hasIdentity() {
        // True only when the first linked contact exists and has a non-empty address; null
        // identities yield false.
        return getIdentities() != null && !getIdentities().isEmpty() && getIdentities().first() != null && !TextUtils.isEmpty(((Contact) getIdentities().first()).getAddress());
    }

    public final void syncServerRelationType() {
        // Copies relationType into serverRelationType.
        b(p());
    }

    public final void syncServerName() {
        // Copies name into serverName.
        c(k());
    }

    public final String getDisplayName() {
        // A name equal to the uid counts as no name, so displayName is null when name is empty or
        // only repeats the uid.
        String displayName = !TextUtils.isEmpty(k()) && !TextUtils.equals(k(), j()) ? k() : null;
        // For friends and requests a real name wins. Otherwise the order is the first identity's
        // name, nickname, name, cyvabexId, phone, and finally "".
        if ((isFriend() || isRequested()) && !TextUtils.isEmpty(displayName)) {
            return displayName;
        }

        if (getIdentities() != null && getIdentities().size() > 0) {
            String username = ((Contact) getIdentities().get(0)).getName();
            if (!TextUtils.isEmpty(username)) {
                return username;
            }
        }

        // Example: relationType 0, name "Ann", nickname "A" and no identities returns "A"; with
        // relationType 13 the same record returns "Ann".
        if (!TextUtils.isEmpty(m())) {
            return m();
        }

        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        } else if (!TextUtils.isEmpty(r())) {
            return r();
        } else if (!TextUtils.isEmpty(o())) {
            return o();
        } else {
            // The result is never null; with nothing usable it is the empty string.
            return "";
        }
    }

    public final String getContactAddress() {
        // Phone wins; otherwise the first linked contact's address is returned as it is, or ""
        // when there are no identities.
        if (!TextUtils.isEmpty(o())) {
            return o();
        } else {
            return getIdentities() != null && getIdentities().size() > 0 ? ((Contact) getIdentities().get(0)).getAddress() : "";
        }
    }

    /**
     * Raw type: callers cast each element to Contact.
     */
    public RealmResults getIdentities() {
        return identities;
    }

    @Override
    public String toString() {
        return "ServerFriend{" +
                "uid='" + j() + '\'' +
                ", name='" + k() + '\'' +
                ", serverName='" + l() + '\'' +
                ", nickName='" + m() + '\'' +
                ", sortKey='" + n() + '\'' +
                ", phone='" + o() + '\'' +
                ", relationType=" + p() +
                ", serverRelationType=" + q() +
                ", cyvabexId='" + r() + '\'' +
                ", thumbnailUrl='" + s() + '\'' +
                '}';
    }

    /**
     * Returns a new instance holding all ten stored fields; identities is not carried over, so
     * identity-based lookups on the copy see null.
     */
    public final ServerFriend copy() {
        ServerFriend friend = new ServerFriend();
        friend.a(j());
        friend.b(k());
        friend.c(l());
        friend.d(m());
        friend.e(n());
        friend.a(p());
        friend.b(q());
        friend.f(o());
        friend.g(r());
        friend.h(s());
        return friend;
    }

    /**
     * Uses the given friend if present, otherwise builds one and resolves its uid from the cache or the server.
     */
    public static void resolveAsync(final ServerFriend friend, final String uid, final String uri, final String key, final String value, final String value2, final String value3, final ResolveCallback callback) {
        // An existing friend is handed back at once with serverRequestDone false; every other path
        // that calls back reports true.
        if (friend != null) {
            callback.onResolved(friend, false);
        } else {
            ServerFriend newFriend = create(uid, key, value, value2, value3);
            newFriend.b(0);
            // A uid that already validates needs no lookup.
            if (!TextUtils.isEmpty(newFriend.j()) && MtcUser.Mtc_UserIsValidUid(newFriend.j())) {
                callback.onResolved(newFriend, true);
            } else if (!TextUtils.isEmpty(uri)) {
                // A cached uid for this uri avoids the server lookup.
                if (!TextUtils.isEmpty(UidCache.getCachedUid(uri))) {
                    newFriend.a(UidCache.getCachedUid(uri));
                    callback.onResolved(newFriend, true);
                } else {
                    // The answer arrives later through this listener, so the caller gets the
                    // result only through ResolveCallback.
                    UidManager.findUid(uri, new UidManager.FindUidListener() {
                        @Override
                        public void onSuccess(Map<String, String> findMap) {
                            // findMap is keyed by the uri that was looked up; a missing entry sets
                            // uid to null but still calls back.
                            newFriend.a(findMap.get(uri));
                            callback.onResolved(newFriend, true);
                        }

                        @Override
                        public void onFailure(int failCode, Map<String, String> debugInfo) {
                            // On failure the friend is delivered only if it already had a uid, one
                            // that failed validation; an empty uid means the callback is never
                            // called.
                            if (!TextUtils.isEmpty(newFriend.j())) {
                                callback.onResolved(newFriend, true);
                            }
                        }
                    });
                }
            } else if (!TextUtils.isEmpty(newFriend.j())) {
                // With no uri, an invalid but non-empty uid is still delivered; an empty uid gets
                // no callback at all.
                callback.onResolved(newFriend, true);
            }
        }
    }

    /**
     * resolveAsync passes key, value, value2 and value3 here, where they become nickName,
     * thumbnailUrl, phone and cyvabexId in that order.
     */
    static ServerFriend create(String uid, String nickName, String thumbnailUrl, String phone, String cyvabexId) {
        // Fields not passed in keep their defaults: relationType 0, the other strings null.
        ServerFriend friend = new ServerFriend();
        friend.a(uid);
        friend.d(nickName);
        friend.h(thumbnailUrl);
        friend.f(phone);
        friend.g(cyvabexId);
        return friend;
    }

    /**
     * serverRequestDone is false only when resolveAsync hands back the caller's own friend.
     */
    public interface ResolveCallback {
        void onResolved(ServerFriend friend, boolean serverRequestDone);
    }
}
