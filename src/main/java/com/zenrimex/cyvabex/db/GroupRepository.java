/*
 * Stores and updates groups in Realm, together with their member rows, the conversation and
 * call-log names that depend on them, and the user's last sync time. Most writers submit a
 * RealmTask to TaskRunner and do all their work inside one transaction. That transaction is
 * cancelled on any Throwable, which is not rethrown. reopenRealm opens the static realm used by
 * findGroupDefault. It also keeps a live, sortKey-ordered result of all groups with the shared
 * GroupChangeListener attached, which turns inserted or changed groups into server fetches. Each
 * deleted group's id is posted on the default EventBus as a StringHolder.
 */
package com.zenrimex.cyvabex.db;

import android.annotation.SuppressLint;

import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.bean.GroupGetPropertiesInfo;
import com.zenrimex.cyvabex.cache.CacheManager;
import com.zenrimex.cyvabex.cloud.GroupManager;
import com.zenrimex.cyvabex.cloud.GroupNoopNotify;
import com.zenrimex.cyvabex.data.StringHolder;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.util.NullChecks;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.MtcNotify;

import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.OrderedRealmCollection;

import org.greenrobot.eventbus.EventBus;

public final class GroupRepository {

    /**
     * Opened by reopenRealm and read by findGroupDefault; null until reopenRealm first runs, then
     * closed and replaced on each later call.
     */
    @SuppressLint("StaticFieldLeak")
    private static Realm realm;

    /**
     * Held in a static field so the live results, and with them the attached listener, stay
     * referenced and keep receiving change notifications.
     */
    private static RealmResults<GroupEntity> groupResults;

    /**
     * One shared instance, so removeChangeListener detaches exactly the listener that
     * addChangeListener attached.
     */
    private static OrderedRealmCollectionChangeListener<RealmResults<GroupEntity>> groupChangeListener =
            GroupChangeListener.getInstance();

    public static void reopenRealm() {
        // The listener comes off before the old realm closes, because results of a closed realm
        // can no longer be used.
        if (groupResults != null && groupResults.isLoaded()) {
            groupResults.removeChangeListener(groupChangeListener);
            groupResults = null;
        }
        if (realm != null) {
            realm.close();
            realm = null;
        }
        realm = RealmManager.getDefaultRealm();
        // Same query and order as queryGroups, so the listener sees insertions into and changes to
        // any stored group.
        groupResults = realm.where(GroupEntity.class)
                .findAllSorted("sortKey", Sort.ASCENDING);
        groupResults.addChangeListener(groupChangeListener);
    }

    /**
     * @deprecated
     **/
    @Deprecated
    public static GroupEntity findGroupDefault(String gid) {
        // Uses the static realm; if reopenRealm has not run yet, realm is null and the query
        // inside findGroup throws NullPointerException.
        return findGroup(realm, gid);
    }

    public static GroupEntity findGroup(Realm realm, String groupId) {
        // first(null) returns null for an empty result instead of throwing, so an unknown id gives
        // null.
        return (GroupEntity) ((OrderedRealmCollection) queryGroupById(realm,
                groupId)).first((Object) null);
    }

    public static RealmResults<GroupEntity> queryGroupById(Realm realm, String groupId) {
        // id is the primary key, so the result holds at most one group.
        return realm.where(GroupEntity.class)
                .equalTo("id", groupId)
                .findAll();
    }

    public static RealmResults<GroupEntity> queryGroups(Realm realm) {
        // Ascending by sortKey, the same order as the live results set up in reopenRealm.
        return realm.where(GroupEntity.class).findAllSorted("sortKey", Sort.ASCENDING);
    }

    /**
     * Makes the stored groups match the given list. Missing groups are copied in and stored ones
     * keep their fields. Stored groups absent from the list are deleted with their member rows,
     * and each deleted id is posted.
     */
    public static void syncGroups(GroupEntity... groups) {
        TaskRunner.submit(new RealmTask<GroupEntity[]>(groups) {
            @Override
            protected final void execute(GroupEntity[] groups) {
                realm.beginTransaction();
                try {
                    // Each notEqualTo below adds an AND condition, so this ends up matching every
                    // stored group whose id is none of the given ones. Stored A, B, C and given A,
                    // D: D is copied in and B, C match. With an empty or null array the query has
                    // no condition and matches, and so deletes, every stored group.
                    RealmQuery<GroupEntity> exception = realm.where(GroupEntity.class);
                    for (int i = 0; groups != null && i < groups.length; i++) {
                        GroupEntity group = groups[i];
                        GroupEntity query;
                        query = realm.where(GroupEntity.class)
                                .equalTo("id", group.c())
                                .findFirst();
                        // Groups already stored are not overwritten; their name, members and
                        // version stay as they were.
                        if (query == null) {
                            realm.copyToRealm(group);
                        }
                        exception.notEqualTo("id", group.c());
                    }
                    RealmResults<GroupEntity> others = exception.findAll();
                    String[] gids = new String[others.size()];
                    for (int i = 0; i < others.size(); i++) {
                        gids[i] = NullChecks.requireNonNull(others.get(i)).c();
                    }
                    // groups missing from the synced list are removed, their messages are kept
                    if (gids.length != 0) {
                        others = realm.where(GroupEntity.class)
                                .in("id", gids)
                                .findAll();
                        if (others.where().count() != 0L) {
                            for (GroupEntity other : others) {
                                // The id is read before deletion, since a deleted object can no
                                // longer be read.
                                String gid = other.c();
                                // Member rows go first, through the group's own list, while the
                                // group is still valid.
                                other.g().deleteAllFromRealm();
                                other.deleteFromRealm();
                                // Posted inside the open transaction, before the commit below.
                                EventBus.getDefault()
                                        .post(new StringHolder(gid));
                            }
                        }
                    }
                    realm.commitTransaction();
                } catch (Throwable var7) {
                    // Any Throwable rolls back every change made by this call and is neither
                    // rethrown nor logged; events already posted stay posted.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Applies a fetched group name, inside one transaction, to the stored group, its sort key, the
     * group's conversation and its call logs. It also reports the name to the server.
     */
    public static void updateGroupName(final String groupId,
            GroupGetPropertiesInfo propertiesInfo) {
        TaskRunner.submit(new RealmTask(propertiesInfo) {
            @Override
            protected final void execute(Object data) {
                String groupName = ((GroupGetPropertiesInfo) data).getProperties().getName();
                // The notEqualTo on name makes this null when the stored name already matches or
                // the id is unknown, so an unchanged name causes no write and no server call.
                GroupEntity group = realm.where(GroupEntity.class)
                        .equalTo("id", groupId)
                        .notEqualTo("name", groupName)
                        .findFirst();
                if (group != null) {
                    realm.beginTransaction();
                    try {
                        group.b(groupName);
                        // The sort key is derived from the new name so the sorted group list
                        // follows the rename.
                        group.c(ServerFriendStorage.toSortKey(groupName));
                        // An unmanaged copy of the updated fields; only its id and name are passed
                        // on below.
                        GroupEntity toUpdate = new GroupEntity();
                        toUpdate.setId(group.c());
                        toUpdate.b(group.d());
                        toUpdate.c(group.e());
                        toUpdate.a(group.f());
                        toUpdate.setVersionIfChanged(group.h());
                        // Sent before the commit, with GroupNoopNotify as callback and the return
                        // value unchecked. A later failure rolls back the local rename but not
                        // this request.
                        MtcGroup.Mtc_GroupUpdateIndividualRelation(MtcNotify.addCallback(new GroupNoopNotify()), toUpdate.c(), toUpdate.d(), "");
                        // The conversation and call logs carry the group id in their uid field;
                        // rows that already have the new name are skipped.
                        Conversation conversation = realm.where(Conversation.class)
                                .equalTo("uid", group.c())
                                .notEqualTo("name", groupName)
                                .findFirst();
                        if (conversation != null) {
                            conversation.setName(groupName);
                        }
                        RealmResults<CallLog> logs = realm.where(CallLog.class)
                                .equalTo("uid", group.c())
                                .notEqualTo("name", groupName)
                                .findAll();
                        for (CallLog log : logs) {
                            log.setGroupName(groupName);
                        }
                        realm.commitTransaction();
                    } catch (Throwable exception) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the given groups in array order, stopping at the first one whose id is already
     * stored. Groups after it are not copied even if missing: given A new, B stored, C new, only A
     * is added.
     */
    public static void insertMissingGroups(GroupEntity... groups) {
        TaskRunner.submit(new RealmTask<GroupEntity[]>(groups) {
            @Override
            protected final void execute(GroupEntity[] groups) {
                realm.beginTransaction();
                try {
                    GroupEntity query;
                    for (int i = 0; groups != null && i < groups.length; i++) {
                        GroupEntity group = groups[i];
                        query = realm.where(GroupEntity.class)
                                .equalTo("id", group.c())
                                .findFirst();
                        if (query != null) {
                            break;
                        }
                        realm.copyToRealm(group);
                    }
                    realm.commitTransaction();
                } catch (Throwable exception) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Submits the groups to TaskRunner and inserts them there through insertGroups.
     */
    public static void saveGroups(GroupEntity... groups) {
        TaskRunner.submit(new RealmTask<GroupEntity[]>(groups) {
            @Override
            protected final void execute(GroupEntity[] groups) {
                GroupRepository.insertGroups(realm, groups);
            }
        });
    }

    /**
     * Synchronous: copies each group whose id is not yet stored and leaves existing rows
     * unchanged. executeTransaction commits on success and cancels and rethrows on failure, unlike
     * the task methods here that swallow errors. It must not be called while the realm is already
     * in a transaction.
     */
    public static void insertGroups(Realm realm, GroupEntity... groups) {
        realm.executeTransaction(r -> {
            for (int i = 0; groups != null && i < groups.length; i++) {
                GroupEntity group = groups[i];
                GroupEntity query = r.where(GroupEntity.class)
                        .equalTo("id", group.c())
                        .findFirst();
                if (query == null) {
                    r.copyToRealm(group);
                }
            }
        });
    }


    /**
     * Deletes the groups with these ids and their member rows, posting each deleted id. With
     * removeAll it also deletes each group's conversation and call logs, releasing a log's cached
     * files before the log row goes.
     */
    public static void removeGroups(boolean removeAll, String... groupIds) {
        TaskRunner.submit(new RealmTask<String[]>(groupIds) {
            @Override
            protected final void execute(String[] gids) {
                realm.beginTransaction();
                try {
                    // An empty id list commits an empty transaction.
                    if (gids.length != 0) {
                        RealmResults<GroupEntity> others = realm.where(GroupEntity.class)
                                .in("id", gids)
                                .findAll();
                        if (others.where().count() != 0L) {
                            for (GroupEntity other : others) {
                                String gid = other.c();
                                // Without removeAll, the group's conversation and call logs stay
                                // stored.
                                if (removeAll) {
                                    Conversation conversation = realm.where(Conversation.class)
                                            .equalTo("uid", gid)
                                            .findFirst();
                                    if (conversation != null) {
                                        conversation.deleteFromRealm();
                                    }
                                    RealmResults<CallLog> logs = realm.where(CallLog.class)
                                            .equalTo("uid", gid)
                                            .findAll();
                                    for (CallLog log : logs) {
                                        // 释放文件缓存
                                        CacheManager.releaseMessageFiles(realm, log);
                                        // Deleted only after its files are released, since a
                                        // deleted row can no longer be read.
                                        log.deleteFromRealm();
                                    }
                                }
                                other.g().deleteAllFromRealm();
                                other.deleteFromRealm();
                                EventBus.getDefault()
                                        .post(new StringHolder(gid));
                            }
                        }
                    }
                    realm.commitTransaction();
                } catch (Throwable var7) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Sets the group's last-updated time to the current wall-clock milliseconds; an unknown id
     * commits with nothing changed.
     */
    public static void touchGroup(final String groupId) {
        TaskRunner.submit(new RealmTask(groupId) {
            @Override
            protected final void execute(Object data) {
                String group = (String) data;
                realm.beginTransaction();
                try {
                    GroupEntity entity = realm.where(GroupEntity.class)
                            .equalTo("id", group)
                            .findFirst();
                    if (entity != null) {
                        // c(long) writes lastUpdated, which getLastUpdated reads back.
                        entity.c(System.currentTimeMillis());
                    }
                    realm.commitTransaction();
                } catch (Throwable exception) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Replaces the group's member list with the given members in the given order. It creates or
     * updates their ServerMember rows and refreshes sender names in the group's call logs. It then
     * stores the version and syncs the conversation's last message.
     */
    public static void updateGroupMembers(String groupId, long version,
            ServerMember... members) {
        TaskRunner.submit(new RealmTask<ServerMember[]>(members) {
            @Override
            protected final void execute(ServerMember[] members) {
                // Looked up before the transaction; an unknown group id means nothing is written,
                // version included.
                GroupEntity group = realm.where(GroupEntity.class)
                        .equalTo("id", groupId)
                        .findFirst();
                if (group != null) {
                    realm.beginTransaction();
                    try {
                        // Clearing only unlinks rows from the list. Stored m1, m2, m3 and given
                        // m2, m4 leave the list as m2, m4, while the m1 and m3 rows stay in the
                        // realm.
                        group.g().clear();
                        // A null array counts as empty, so the list is emptied and only the
                        // version can change.
                        int length = members == null ? 0 : members.length;
                        ServerMember[] toSave = new ServerMember[length];
                        for (int i = 0; i < length; i++) {
                            ServerMember item = members[i];

                            ServerMember saved = realm.where(ServerMember.class)
                                    .equalTo("id", item.getId())
                                    .findFirst();
                            // Rows are matched by member id. New rows are named from
                            // getDisplayName and linked to the stored friend with the same uid.
                            // Existing rows take getName and keep their friend link.
                            if (saved == null) {
                                saved = new ServerMember();
                                saved.setId(item.getId());
                                saved.setUid(item.getUid());
                                saved.setName(item.getDisplayName());
                                saved.setSortKey(ServerFriendStorage.toSortKey(item.getDisplayName()));
                                saved.setRelationType(item.getRelationType());
                                ServerFriend friend = realm.where(ServerFriend.class)
                                        .equalTo("uid", item.getUid())
                                        .findFirst();
                                if (friend != null) {
                                    saved.setServerFriend(friend);
                                }
                                // The managed copy returned here is what the call-log update and
                                // the list use; the unmanaged object itself stays outside the
                                // realm.
                                saved = realm.copyToRealm(saved);
                            } else {
                                saved.setName(item.getName());
                                saved.setSortKey(ServerFriendStorage.toSortKey(item.getName()));
                                saved.setRelationType(item.getRelationType());
                            }
                            // 更新消息显示发送人名称
                            RealmResults<CallLog> logs = realm.where(CallLog.class)
                                    .equalTo("uid", saved.getIdPrefix())
                                    .equalTo("senderUid", saved.getUid())
                                    .notEqualTo("senderName", saved.getName())
                                    .findAll();
                            for (CallLog log : logs) {
                                log.setSenderName(saved.getName());
                            }
                            toSave[i] = saved;
                        }
                        // set data
                        for (ServerMember member : toSave) {
                            group.g().add(member);
                        }
                        // Stored only if it differs from the current version.
                        group.setVersionIfChanged(version);
                        Conversation conversation = realm.where(Conversation.class)
                                .equalTo("uid", groupId)
                                .findFirst();
                        if (conversation != null) {
                            // Runs in the same transaction, after the members are in place.
                            ConversationManager3.syncLastMessage(realm, conversation);
                        }
                        realm.commitTransaction();
                    } catch (Throwable var18) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
            }
        });
    }

    /**
     * Merges member details into a group in one transaction. Given members are created or updated
     * and appended, then the ids in toRemove are deleted, then admin rows are created or updated.
     * Finally the version is stored and the conversation's last message synced.
     */
    public static void updateGroupDetails(String groupId, long version,
            ServerMember[] members, ServerMember[] admins, String[] toRemove) {
        // The task data is null; execute reads the method parameters directly.
        TaskRunner.submit(new RealmTask(null) {
            @Override
            protected final void execute(Object data) {
                GroupEntity group = realm.where(GroupEntity.class)
                        .equalTo("id", groupId)
                        .findFirst();
                // An unknown group id writes nothing.
                if (group != null) {
                    realm.beginTransaction();
                    try {
                        // save members
                        int length = members == null ? 0 : members.length;
                        ServerMember[] toSave = new ServerMember[length];
                        for (int i = 0; i < length; i++) {
                            ServerMember member = members[i];

                            ServerMember saved = realm.where(ServerMember.class)
                                    .equalTo("id", member.getId())
                                    .findFirst();
                            if (saved == null) {
                                saved = new ServerMember();
                                saved.setId(member.getId());
                                saved.setUid(member.getUid());
                                saved.setName(member.getDisplayName());
                                saved.setSortKey(ServerFriendStorage.toSortKey(member.getDisplayName()));
                                saved.setRelationType(member.getRelationType());
                                ServerFriend friend = realm.where(ServerFriend.class)
                                        .equalTo("uid", member.getUid())
                                        .findFirst();
                                if (friend != null) {
                                    saved.setServerFriend(friend);
                                }
                                saved = realm.copyToRealm(saved);
                            } else {
                                saved.setName(member.getName());
                                saved.setSortKey(ServerFriendStorage.toSortKey(member.getName()));
                                saved.setRelationType(member.getRelationType());
                            }
                            // 更新消息显示发送人名称
                            RealmResults<CallLog> logs = realm.where(CallLog.class)
                                    .equalTo("uid", saved.getIdPrefix())
                                    .equalTo("senderUid", saved.getUid())
                                    .notEqualTo("senderName", saved.getName())
                                    .findAll();
                            for (CallLog log : logs) {
                                log.setSenderName(saved.getName());
                            }
                            toSave[i] = saved;
                        }
                        // set data
                        for (ServerMember member : toSave) {
                            // Appended without clearing, so members already in the list stay.
                            group.g().add(member);
                        }

                        // remove deleted item
                        int length2 = toRemove == null ? 0 : toRemove.length;
                        if (length2 > 0) {
                            // Query over this group's member list only. toRemove u1, u2 gives id
                            // equal to joinId(groupId, u1) or id equal to joinId(groupId, u2).
                            RealmQuery query = group.g().where();
                            for (int i = 0; i < length2; i++) {
                                // query.or() runs only between conditions, never before the first
                                // one.
                                if (i > 0) {
                                    query.or();
                                }
                                query.equalTo("id", ServerMember.joinId(groupId, toRemove[i]));
                            }
                            // Deletes the matching rows from the realm, which also drops them from
                            // the list. Removal runs after the additions above, so a member added
                            // there whose id matches an entry here ends up deleted.
                            query.findAll().deleteAllFromRealm();
                        }

                        // save admins
                        int length1 = admins == null ? 0 : admins.length;
                        ServerMember[] toSave1 = new ServerMember[length1];
                        // Admins get the same create-or-update and sender-name handling as
                        // members.
                        for (int i = 0; i < length1; i++) {
                            ServerMember member = admins[i];

                            ServerMember saved = realm.where(ServerMember.class)
                                    .equalTo("id", member.getId())
                                    .findFirst();
                            if (saved == null) {
                                saved = new ServerMember();
                                saved.setId(member.getId());
                                saved.setUid(member.getUid());
                                saved.setName(member.getDisplayName());
                                saved.setSortKey(ServerFriendStorage.toSortKey(member.getDisplayName()));
                                saved.setRelationType(member.getRelationType());
                                ServerFriend friend = realm.where(ServerFriend.class)
                                        .equalTo("uid", member.getUid())
                                        .findFirst();
                                if (friend != null) {
                                    saved.setServerFriend(friend);
                                }
                                saved = realm.copyToRealm(saved);
                            } else {
                                saved.setName(member.getName());
                                saved.setSortKey(ServerFriendStorage.toSortKey(member.getName()));
                                saved.setRelationType(member.getRelationType());
                            }
                            // 更新消息显示发送人名称
                            RealmResults<CallLog> logs = realm.where(CallLog.class)
                                    .equalTo("uid", saved.getIdPrefix())
                                    .equalTo("senderUid", saved.getUid())
                                    .notEqualTo("senderName", saved.getName())
                                    .findAll();
                            for (CallLog log : logs) {
                                log.setSenderName(saved.getName());
                            }
                            toSave1[i] = saved;
                        }

                        group.setVersionIfChanged(version);
                        Conversation conversation = realm.where(Conversation.class)
                                .equalTo("uid", groupId)
                                .findFirst();
                        if (conversation != null) {
                            ConversationManager3.syncLastMessage(realm, conversation);
                        }
                        realm.commitTransaction();
                    } catch (Throwable var12) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
            }
        });
    }

    /**
     * Synchronous rename of one member row, found by ServerMember.joinId(groupId, senderUid), plus
     * its sender name in that group's call logs. When the stored name already equals newName the
     * query finds nothing and no write happens. Failures are rethrown by executeTransaction.
     */
    public static void renameMember(Realm realm, String groupId, String senderUid, String newName) {
        realm.executeTransaction(r -> {
            ServerMember saved = r.where(ServerMember.class)
                    .equalTo("id", ServerMember.joinId(groupId, senderUid))
                    .notEqualTo("name", newName)
                    .findFirst();
            if (saved != null) {
                saved.setName(newName);

                // 更新消息显示发送人名称
                RealmResults<CallLog> logs = r.where(CallLog.class)
                        .equalTo("uid", saved.getIdPrefix())
                        .equalTo("senderUid", saved.getUid())
                        .notEqualTo("senderName", saved.getName())
                        .findAll();
                for (CallLog log : logs) {
                    log.setSenderName(saved.getName());
                }
            }
        });
    }

    /**
     * Upserts the current user's sync time. copyToRealmOrUpdate overwrites any row with the same
     * uid primary key, so each user keeps one row holding the last time saved.
     */
    public static void saveSyncTime(long time) {
        TaskRunner.submit(new RealmTask(time) {
            @Override
            protected final void execute(Object data) {
                // The time arrives boxed as a Long, since the task data is an Object.
                Long time = (Long) data;
                realm.beginTransaction();
                try {
                    UserSyncTime item = new UserSyncTime();
                    item.setUid(UserIdHelper.getUid());
                    item.a(time);
                    realm.copyToRealmOrUpdate(item);
                    realm.commitTransaction();
                } catch (Throwable exception) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Reads on the given realm at once. Returns -1 when no row exists for the current uid, the
     * same start value a new UserSyncTime holds.
     */
    public static long getSyncTime(Realm realm) {
        UserSyncTime item = realm.where(UserSyncTime.class)
                .equalTo("uid", UserIdHelper.getUid())
                .findFirst();
        return item != null ? item.b() : -1L;
    }
}
