/*
 * Carries one call party or group (uri, uid, name, avatar url and a few flags) between screens. It
 * is built from conversations, contacts, friends and other sources through static factories that
 * all funnel into createFull. Whenever a uri is set through createFull or setUri, resolveUid ties
 * it to a uid using the process-wide UidCache: it stores a known valid uid, or fills uid from the
 * cache or from an asynchronous UidManager lookup. Instances travel between components as
 * Parcelables, and the identity checks compare uid and uri against the logged-in user and the Mtc
 * uid and group id checks.
 */
package com.zenrimex.cyvabex.call2;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.ChooseUserFragment;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.data2.RecommendContact;
import com.zenrimex.cyvabex.facebook.FacebookFriend;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.friend.UidManager;
import com.zenrimex.cyvabex.message.CallConversation;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.message.ConversationManager2;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.util.UserIds;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.DebugLog;

import io.realm.Realm;

import java.util.Map;

public final class Person implements Parcelable {
    /**
     * Shared mutable instance with every field unset; any change made to it is seen by all code
     * that uses it.
     */
    public static Person EMPTY = new Person();

    public String uri;      // phone uri for somebody, group uri for group.
    public String uid;      // uid for somebody, group id for group.
    public String displayName;
    public Bitmap avatar;
    public String phone;
    public String avatarSmall;
    public String cyvaBexId;
    public boolean hidden;

    public int type;//contact type

    public boolean deleted;

    public Person() {
    }

    public static Person fromRealm(Realm realm, String uid) {
        return fromRealmWithName(realm, uid, null);
    }

    /**
     * Builds a Person for a uid from the relation returned by
     * ServerFriendManager.getOrCreateRelation. A non-empty given name wins, otherwise the friend's
     * display name is used, and the thumbnail url comes from the friend. No uri is set, so no uid
     * resolution runs.
     */
    public static Person fromRealmWithName(Realm realm, String uid, String dName) {
        Person p = new Person();
        p.uid = uid;
        p.displayName = dName;
        ServerFriend friend = ServerFriendManager.getOrCreateRelation(realm, uid, null, false, dName, null);
        if (friend != null) {
            if (TextUtils.isEmpty(dName)) {
                p.displayName = friend.getDisplayName();
            }
            p.avatarSmall = friend.getThumbnailUrl();
        }
        return p;
    }

    public static Person create(String uri, String uid, String name) {
        return createWithAvatar(uri, uid, name, null);
    }

    public static Person createWithAvatar(String uri, String uid, String name, String avatar) {
        return createFull(uri, uid, name, avatar, null);
    }

    /**
     * phone is always cleared here, and resolveUid runs last so it sees the final uri and uid.
     */
    public static Person createFull(String uri, String uid, String name, String smallAvatar, String cyvaBexId) {
        Person p = new Person();
        p.uri = uri;
        p.uid = uid;
        p.displayName = name;
        p.avatarSmall = smallAvatar;
        p.phone = null;
        p.cyvaBexId = cyvaBexId;

        p.resolveUid();

        return p;
    }

    /**
     * Rebuilds through createFull, so the copy also triggers uid resolution for its uri; phone and
     * hidden are copied afterwards, while avatar, type and deleted are not.
     */
    public static Person copyOf(Person oldPerson) {
        Person p = Person.createFull(oldPerson.uri, oldPerson.uid, oldPerson.displayName, oldPerson.avatarSmall, oldPerson.cyvaBexId);
        p.phone = oldPerson.phone;
        p.hidden = oldPerson.hidden;
        return p;
    }

    /**
     * Setting a new uri re-runs resolveUid so that uid follows the uri.
     */
    public void setUri(String uri) {
        this.uri = uri;
        resolveUid();
    }

    /**
     * Runs only when uri is non-empty and picks one of three cases. A valid uid is stored in
     * UidCache under the uri; otherwise a cached uid for the uri replaces uid; otherwise
     * UidManager is asked, and uid is set only when that call succeeds, so until then, or after a
     * failure, uid keeps the value it was created with.
     */
    private void resolveUid() {
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        if (UserIds.isValidUserId(uid)) {
            DebugLog.info("Person", "cache uid: uri=" + uri + ", uid=" + uid);
            UidCache.cacheUid(uri, uid);
        } else if (!TextUtils.isEmpty(UidCache.getCachedUid(uri))) {
            uid = UidCache.getCachedUid(uri);
            DebugLog.info("Person", "get cache uid: uri=" + uri + ", uid=" + uid);
        } else {
            UidManager.findUid(uri, new UidManager.FindUidListener() {
                @Override
                public void onSuccess(Map<String, String> uidMap) {
                    // uidMap may have no entry for this uri, in which case null is stored in both
                    // uid and the cache, and a later getCachedUid returns null so the next lookup
                    // asks UidManager again.
                    uid = uidMap.get(uri);
                    UidCache.cacheUid(uri, uid);

                    DebugLog.info("Person", "find uid: uri=" + uri + ", uid=" + uid);
                }

                @Override
                public void onFailure(int errorCode, Map<String, String> uidMap) {
                }
            });
        }
    }

    /**
     * Reports the uid for a uri through the callback, synchronously from UidCache when it is
     * cached, otherwise after UidManager answers; the result is not cached here, and on failure
     * the callback is never invoked.
     */
    public static void lookupUid(final String uri, final UidCallback callback) {
        if (!TextUtils.isEmpty(UidCache.getCachedUid(uri))) {
            callback.onUidResolved(UidCache.getCachedUid(uri));
        } else {
            UidManager.findUid(uri, new UidManager.FindUidListener() {
                @Override
                public void onSuccess(Map<String, String> uidMap) {
                    callback.onUidResolved(uidMap.get(uri));
                }

                @Override
                public void onFailure(int errorCode, Map<String, String> uidMap) {
                }
            });
        }
    }

    public interface UidCallback {
        void onUidResolved(String uid);
    }

    /**
     * True when either the uid matches the logged-in user's uid or the uri matches their phone
     * uri, so a Person with only a uri can still be recognised as self.
     */
    public boolean isMe() {
        return (!TextUtils.isEmpty(uid) && uid.equals(UserIdHelper.getUid())) ||
                (!TextUtils.isEmpty(uri) && uri.equals(UserIdHelper.getPhoneUri()));
    }

    public boolean isValidUser() {
        return !TextUtils.isEmpty(uid) && MtcUser.Mtc_UserIsValidUid(uid);
    }

    public boolean isGroup() {
        return !TextUtils.isEmpty(uid) && MtcGroup.Mtc_GroupIsValidGroupId(uid);
    }

    public boolean isPlaceholder() {
        return !TextUtils.isEmpty(uid) && "0_1".equals(uid);
    }

    @Override
    public String toString() {
        return "Person{" +
                "uri='" + uri + '\'' +
                ", uid='" + uid + '\'' +
                ", displayName='" + displayName + '\'' +
                ", avatarSmall='" + avatarSmall + '\'' +
                ", phone='" + phone + '\'' +
                ", cyvaBexId='" + cyvaBexId + '\'' +
                '}';
    }

    public static Person fromContact(Conversation conversation) {
        DebugLog.info("Person", "create person with " + conversation);
        return createWithAvatar(conversation.getUri(), conversation.getUid(), ConversationManager3.getDisplayName(conversation), conversation.getServerName());
    }

    public static Person fromCallConversation(CallConversation conversation) {
        // Uses the string form of the conversation id as the display name rather than a person
        // name.
        return Person.createWithAvatar(conversation.getUri(), conversation.getUid(), ConversationManager2.getConversationId(conversation).toString(), conversation.getAvatarUrl());
    }

    public static Person fromPendingContact(ChooseUserFragment.PendingContact pendingContact) {
        // The pending contact's cyvabexId is passed as the uid, so resolveUid treats it as the uid
        // for that uri.
        return Person.createWithAvatar(pendingContact.uri, pendingContact.cyvabexId , pendingContact.displayName, pendingContact.thumbnailUrl);
    }

    public static Person fromEntry(Contact entry) {
        return Person.createWithAvatar(entry.getPhoneUri(), entry.getUidOrValue(), entry.getDisplayName(), entry.getFriendDetail());
    }

    public static Person fromVCard(RecommendContact contact) {
        return Person.createWithAvatar(contact.getUri(), contact.getUid(), contact.getDisplayName(), contact.getAvatar());
    }

    public static Person fromCursor(FacebookFriend friend) {
        return Person.createWithAvatar(friend.uri, friend.getUid(), friend.getDisplayName(), friend.getThumbnailUrl());
    }

    public static Person fromServerFriend(ServerFriend friend) {
        return Person.createWithAvatar(friend.getUri(), friend.getUid(), friend.getDisplayName(), friend.getThumbnailUrl());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uri);
        dest.writeString(this.uid);
        dest.writeString(this.displayName);
        dest.writeString(this.avatarSmall);
        dest.writeString(this.phone);
        dest.writeString(this.cyvaBexId);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields directly without resolveUid, so unparcelling never starts a uid lookup.
     */
    protected Person(Parcel in) {
        this.uri = in.readString();
        this.uid = in.readString();
        this.displayName = in.readString();
        this.avatarSmall = in.readString();
        this.phone = in.readString();
        this.cyvaBexId = in.readString();
        this.hidden = in.readByte() != 0;
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        public Person createFromParcel(Parcel source) {
            return new Person(source);
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
