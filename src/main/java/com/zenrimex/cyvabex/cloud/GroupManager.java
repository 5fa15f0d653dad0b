/*
 * Sends group requests through MtcGroup and mirrors the results into GroupRepository. Each request
 * registers an anonymous MtcNotify listener and passes its cookie to the native call. That
 * listener handles one notification: it writes local state, fires callbacks and unregisters itself
 * by sn. createGroup sends a member list with the current user first, refreshRelations syncs the
 * user's group list fully or by delta, and fetchAllGroups does the same for one group's members.
 * The static helpers build the JSON payloads these calls send.
 */
package com.zenrimex.cyvabex.cloud;

import android.text.TextUtils;

import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.bean.GroupCreateInfo;
import com.zenrimex.cyvabex.bean.GroupRefreshFailedInfo;
import com.zenrimex.cyvabex.bean.GroupRefreshInfo;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.UserIds;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupManager {

    /**
     * memberList is changed in place: the creator is inserted at index 0, so the list must be
     * mutable and the caller sees one more entry afterwards. callback must be non-null, since the
     * login and ZOK checks call it without a guard. A null or empty groupName is replaced by the
     * members' display names.
     */
    public static void createGroup(String groupName, final List<Person> memberList, final GroupCreateCallback callback) {

        callback.onStart2();

        // When not logged in, no request is sent, and onFailed is still paired with onFinish.
        if (!LoginManager.isLoggedIn()) {
            callback.onFailed();
            callback.onFinish();
            return;
        }

        final Person person = new Person();
        person.uid = UserIdHelper.getUid();
        person.setUri(UserIdHelper.getPhoneUri());
        // memberList 中第一个元素为创建者本人
        final ProfileManager profileManager = ProfileManager.getInstance();
        person.displayName = profileManager.getUserName();
        person.avatarSmall = profileManager.getThumbnailUrl();
        // The deleted flag selects relation type 257 below, so the creator gets 257 and entries
        // without the flag get 259.
        person.deleted = true;
        memberList.add(0, person);

        // The array keeps memberList's order, so members[0] is the creator; each sort key comes
        // from the display name.
        final ServerMember[] members = new ServerMember[memberList.size()];
        for (int i = 0; i < memberList.size(); i++) {
            final ServerMember meb = new ServerMember();
            meb.setUid(memberList.get(i).uid);
            meb.setName(memberList.get(i).displayName);
            meb.setSortKey(ServerFriendStorage.toSortKey(memberList.get(i).displayName));
            meb.setRelationType(memberList.get(i).deleted ? 257 : 259);
            members[i] = meb;
        }

        // Example: a creator named Me with members A and B gives the group name "Me,A,B", with no
        // comma before the first name.
        if (TextUtils.isEmpty(groupName)) {
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < members.length; i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(members[i].getDisplayName());
            }
            groupName = builder.toString();
        }

        // Serialized before the request, so the payload holds only the prefixed uri, relation type
        // and name; member ids are assigned later in the listener.
        final JSONArray relationArray = toRelationArray(members);

        final int rc = MtcGroup.Mtc_GroupCreate(MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int sn, String data) {
                // Any notification other than create OK counts as failure, and nothing is written
                // locally.
                if (!"MtcGroupCreateOkNotification".equals(name)) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                } else {
                    // The group is saved first so its server rid is known. Each member id is then
                    // joined from that rid and the member uid, and the members are stored with the
                    // server's update time.
                    final GroupCreateInfo createInfo = NullChecks.requireNonNull(
                            InfoHelpers.fromJson(data, GroupCreateInfo.class));

                    final GroupEntity group = new GroupEntity();
                    group.setId(createInfo.getRid());
                    group.setName(createInfo.getProperties().getName());
                    group.setSortKey(ServerFriendStorage.toSortKey(createInfo.getProperties().getName()));
                    GroupRepository.saveGroups(group);

                    for (final ServerMember meb : members) {
                        meb.setId(ServerMember.joinId(group.getId(), meb.getUid()));
                    }
                    GroupRepository.updateGroupMembers(group.getId(), createInfo.getUpdateTime(), members);

                    // onCreated fires only after the group and its members are in the repository
                    // and sendMemberList has run.
                    MessageManager.sendMemberList(group.getId(), group.getName(), members);
                    if (callback != null) {
                        callback.onCreated(group);
                    }
                }

                // Unregistration and onFinish happen for failure and success alike.
                MtcNotify.removeCallback(sn, this);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }), 1, groupName, buildDefaultPermissions(), relationArray.toString());
        // A non-ZOK return is reported at once with onFailed and onFinish, without waiting for a
        // notification.
        if (rc != MtcConstants.ZOK) {
            callback.onFailed();
            callback.onFinish();
        }
    }

    /**
     * Applies changes to the user's group list since the given time; callback may be null. Not
     * being logged in, a non-ZOK return, or a non-OK notification all end with onFinish alone, so
     * onFinish without a preceding onSuccess is the only failure signal.
     */
    public static void refreshRelations(long since, final GroupRefreshCallback callback) {

        if (callback != null) {
            callback.onStart2();
        }

        if (!LoginManager.isLoggedIn()) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        final int rc = MtcGroup.Mtc_GroupRefresh(MtcNotify.addCallback(
                new MtcNotify.NotifyCallback() {
                    @Override
                    public void onNotify(String name, int sn, String data) {
                        if ("MtcGroupRefreshOkNotification".equals(name)) {
                            final GroupRefreshInfo groupRefreshInfo = NullChecks.requireNonNull(
                                    InfoHelpers.fromJson(data, GroupRefreshInfo.class));
                            // A full response replaces the stored groups through syncGroups with
                            // RelationList. A partial one removes the listed rids and passes
                            // AddedRelationList to insertMissingGroups.
                            if (!groupRefreshInfo.isIsPartialUpdate()) {
                                final List<GroupRefreshInfo.RelationListBean> relations = groupRefreshInfo.getRelationList();
                                // A missing relation list gives a zero-length array, so syncGroups
                                // is still called, with no groups.
                                final GroupEntity[] groups = new GroupEntity[relations != null ? relations.size() : 0];
                                for (int i = 0; i < groups.length; i++) {
                                    final GroupEntity group = new GroupEntity();
                                    group.setId(relations.get(i).getRid());
                                    group.setName(relations.get(i).getDisplayName());
                                    group.setSortKey(ServerFriendStorage.toSortKey(relations.get(i).getDisplayName()));
                                    group.setVersionIfChanged(relations.get(i).getRelationType());
                                    groups[i] = group;
                                }
                                GroupRepository.syncGroups(groups);
                            } else {
                                GroupRepository.removeGroups(false, groupRefreshInfo.getRemovedRelationList().toArray(new String[0]));

                                final List<GroupRefreshInfo.RelationListBean> relations = groupRefreshInfo.getAddedRelationList();
                                final GroupEntity[] groups = new GroupEntity[relations != null ? relations.size() : 0];
                                for (int i = 0; i < groups.length; i++) {
                                    final GroupEntity group = new GroupEntity();
                                    group.setId(relations.get(i).getRid());
                                    group.setName(relations.get(i).getDisplayName());
                                    group.setSortKey(ServerFriendStorage.toSortKey(relations.get(i).getDisplayName()));
                                    group.setVersionIfChanged(relations.get(i).getRelationType());
                                    groups[i] = group;
                                }
                                GroupRepository.insertMissingGroups(groups);
                            }
                            // The update time is saved for full and partial responses alike,
                            // before onSuccess.
                            GroupRepository.saveSyncTime(groupRefreshInfo.getUpdateTime());

                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        MtcNotify.removeCallback(sn, this);
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                }
        ), null, since);
        if (rc != MtcConstants.ZOK) {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /**
     * Refreshes the members of one group since the given time, without a callback: not being
     * logged in and a non-ZOK return are only logged. Each member rid has its phone prefix
     * stripped to give a uid, which is joined with groupId to form the member id.
     */
    public static void fetchAllGroups(final String groupId, long since) {
        if (!LoginManager.isLoggedIn()) {
            DebugLog.info("MtcGroupManager", "Failed when fetch all groups due to current user is not login.");
            return;
        }

        final int rc = MtcGroup.Mtc_GroupRefresh(MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String name, int sn, String data) {
                if ("MtcGroupRefreshOkNotification".equals(name)) {
                    final GroupRefreshInfo groupRefreshInfo = NullChecks.requireNonNull(
                            InfoHelpers.fromJson(data, GroupRefreshInfo.class));
                    final List<GroupRefreshInfo.RelationListBean> relations = groupRefreshInfo.getRelationList();
                    final int relationSize = relations != null ? relations.size() : 0;
                    // A non-empty RelationList is taken as the whole member set. An empty or
                    // missing one falls through to the delta branch, where each list that is
                    // missing or empty becomes a null array.
                    if (relationSize > 0) {
                        ServerMember[] members = new ServerMember[relationSize];
                        for (int i = 0; i < relationSize; i++) {
                            final ServerMember meb = new ServerMember();
                            meb.setUid(UserIds.stripPhonePrefix(relations.get(i).getRid()));
                            meb.setId(ServerMember.joinId(groupId, meb.getUid()));
                            meb.setName(relations.get(i).getDisplayName());
                            meb.setSortKey(ServerFriendStorage.toSortKey(relations.get(i).getDisplayName()));
                            meb.setRelationType(relations.get(i).getRelationType());
                            members[i] = meb;
                        }
                        GroupRepository.updateGroupMembers(groupId, groupRefreshInfo.getUpdateTime(), members);
                    } else {

                        final List<GroupRefreshInfo.RelationListBean> addedRelations = groupRefreshInfo.getAddedRelationList();
                        final int addedRelationSize = addedRelations != null ? addedRelations.size() : 0;
                        final ServerMember[] addedMembers = addedRelationSize > 0 ? new ServerMember[addedRelationSize] : null;
                        for (int i = 0; i < addedRelationSize; i++) {
                            final ServerMember meb = new ServerMember();
                            meb.setUid(UserIds.stripPhonePrefix(addedRelations.get(i).getRid()));
                            meb.setId(ServerMember.joinId(groupId, meb.getUid()));
                            meb.setName(addedRelations.get(i).getDisplayName());
                            meb.setSortKey(ServerFriendStorage.toSortKey(addedRelations.get(i).getDisplayName()));
                            meb.setRelationType(addedRelations.get(i).getRelationType());
                            addedMembers[i] = meb;
                        }

                        final List<GroupRefreshInfo.RelationListBean> updatedRelations = groupRefreshInfo.getUpdatedRelationList();
                        final int updatedRelationSize = updatedRelations != null ? updatedRelations.size() : 0;
                        final ServerMember[] updatedMembers = updatedRelationSize > 0 ? new ServerMember[updatedRelationSize] : null;
                        for (int i = 0; i < updatedRelationSize; i++) {
                            final ServerMember meb = new ServerMember();
                            meb.setUid(UserIds.stripPhonePrefix(updatedRelations.get(i).getRid()));
                            meb.setId(ServerMember.joinId(groupId, meb.getUid()));
                            meb.setName(updatedRelations.get(i).getDisplayName());
                            meb.setSortKey(ServerFriendStorage.toSortKey(updatedRelations.get(i).getDisplayName()));
                            meb.setRelationType(updatedRelations.get(i).getRelationType());
                            updatedMembers[i] = meb;
                        }

                        final List<String> removedRelations = groupRefreshInfo.getRemovedRelationList();
                        final int removedRelationSize = removedRelations != null ? removedRelations.size() : 0;
                        final String[] removedMembers = removedRelationSize > 0 ? new String[removedRelationSize] : null;
                        for (int i = 0; i < removedRelationSize; i++) {
                            // Removed entries are plain rid strings, stripped to uids the same way
                            // as the added and updated members.
                            removedMembers[i] = UserIds.stripPhonePrefix(removedRelations.get(i));
                        }

                        GroupRepository.updateGroupDetails(groupId, groupRefreshInfo.getUpdateTime(),
                                addedMembers, updatedMembers, removedMembers);
                    }
                } else {
                    // Any non-OK notification is parsed as a failure payload. Only reason code
                    // 2004 removes a group locally: the rid in that payload, with the same false
                    // flag used by the partial refresh.
                    final GroupRefreshFailedInfo refreshFailedInfo = NullChecks.requireNonNull(
                            InfoHelpers.fromJson(data, GroupRefreshFailedInfo.class));
                    if (refreshFailedInfo.getReasonCode() == 2004) {
                        GroupRepository.removeGroups(false, new String[]{refreshFailedInfo.getRid()});
                    }
                }

                // Reached on every path, so one notification ends this request's listener.
                MtcNotify.removeCallback(sn, this);
            }
        }), groupId, since);
        if (rc != MtcConstants.ZOK) {
            DebugLog.info("MtcGroupManager", "Failed when invoke MtcGroup.Mtc_GroupRefresh method.");
        }
    }

    /**
     * Returns a JSON object with Permission 1 and PropertyControl 2 as a string, or an empty
     * string if building it throws.
     */
    private static String buildDefaultPermissions() {
        String permissions = "";
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("Permission", 1);
            jsonObject.put("PropertyControl", 2);
            permissions = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return permissions;
    }

    /**
     * Each member becomes an object with UserUri (the uid with the phone prefix added),
     * RelationType and DisplayName. The try wraps the whole loop, so if a put throws, the entries
     * built so far are returned.
     */
    public static JSONArray toRelationArray(final ServerMember... members) {
        final JSONArray relationArray = new JSONArray();
        try {
            for (final ServerMember meb : members) {
                final JSONObject rela = new JSONObject();
                rela.put("UserUri", UserIds.addPhonePrefix(meb.getUid()));
                rela.put("RelationType", meb.getRelationType());
                rela.put("DisplayName", meb.getName());
                relationArray.put(rela);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relationArray;
    }

    /**
     * Gives one prefixed uri per uid, in input order.
     */
    public static JSONArray toUserUriArray(final String... uids) {
        final JSONArray uriArray = new JSONArray();
        for (final String uid : uids) {
            uriArray.put(UserIds.addPhonePrefix(uid));
        }
        return uriArray;
    }

    /**
     * onFailed covers not being logged in, a non-ZOK return and a non-OK notification; onCreated
     * receives the group already saved locally.
     */
    public interface GroupCreateCallback extends OperationCallback {

        void onFailed();

        void onCreated(GroupEntity group);
    }

    /**
     * Used by GroupRemoveNotify and GroupSetRelationsNotify, both of which remove the group
     * locally before onSuccess.
     */
    public interface GroupRemoveCallback extends OperationCallback {

        void onSuccess();

        void onFailure();
    }

    /**
     * Used by GroupRelationsCallback, which touches the group on success.
     */
    public interface GroupSetRelationsCallback extends OperationCallback {

        void onSuccess();

        void onFailure();
    }

    /**
     * Has no failure event; failure shows as onFinish without onSuccess.
     */
    public interface GroupRefreshCallback extends OperationCallback {

        void onSuccess();
    }

    /**
     * Used by GroupRelations2Notify, which touches the group on success.
     */
    public interface GroupRelationsCallback2 extends OperationCallback {

        void onSuccess();

        void onFailure();
    }

    public interface GroupSetPropertiesCallback extends OperationCallback {

        void onSuccess();

        void onFailure();
    }


    public interface GroupUpdateRelationCallback extends OperationCallback {

        void onSuccess();

        void onFailure();
    }
}
