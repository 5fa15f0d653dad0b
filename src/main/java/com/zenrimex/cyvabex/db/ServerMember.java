package com.zenrimex.cyvabex.db;

import android.text.TextUtils;

import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One member of a group, stored with the ServerMember schema of RealmManager's migration. The id
 * joins the group id and the member's uid (joinId), so a user has one row per group.
 * Relation types: 259 member, 257 the group's owner.
 */
public class ServerMember extends RealmObject {

    private static final String SEPARATOR = "#";

    @PrimaryKey
    private String id;
    private String name;
    private String uid;
    private int relationType;
    private ServerFriend serverFriend;
    private String sortKey;

    public ServerMember() {
    }

    public static String joinId(String groupId, String uid) {
        return groupId + SEPARATOR + uid;
    }

    /**
     * This user's own member row in the group, or null.
     */
    public static ServerMember findByIdentifier(Realm realm, String groupId) {
        return realm.where(ServerMember.class).equalTo("id", joinId(groupId, UserIdHelper.getUid())).findFirst();
    }

    /** The group id part of the id. */
    public String getIdPrefix() {
        if (id == null) {
            return null;
        }
        int index = id.indexOf(SEPARATOR);
        return index < 0 ? id : id.substring(0, index);
    }

    public boolean isSelf() {
        return TextUtils.equals(uid, UserIdHelper.getUid());
    }

    private boolean hasFriend() {
        return serverFriend != null && serverFriend.isValid();
    }

    /** The friend relation of this member, if the member is known as a friend. */
    public ServerFriend getContact() {
        return hasFriend() ? serverFriend : null;
    }

    public boolean isBlocked() {
        return hasFriend() && serverFriend.isRequested();
    }

    /**
     * A friend's own display name wins over the name used in the group, then the uid.
     */
    public String getDisplayName() {
        if (hasFriend() && serverFriend.isFriend() && !TextUtils.isEmpty(serverFriend.getDisplayName())) {
            return serverFriend.getDisplayName();
        }
        return TextUtils.isEmpty(name) ? uid : name;
    }

    public String getAvatar() {
        return hasFriend() ? serverFriend.s() : null;
    }

    public String getAvatarUri() {
        return getAvatar();
    }

    public String getFriendAvatar() {
        return getAvatar();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public void setServerFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
