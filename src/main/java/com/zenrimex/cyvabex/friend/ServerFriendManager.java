/*
 * Keeps a local Realm copy of the user's server-side friend relations in step with the buddy
 * service and answers lookups on it. init opens the shared Realm and attaches
 * FriendListChangeListener to a sortKey-ordered query of all ServerFriend rows. onLoginOk and
 * refreshFriends read that static realm, so init must run before them. On login, locally changed
 * relations are uploaded in one Mtc_BuddySetRelations batch and a refresh follows. A refresh asks
 * Mtc_BuddyRefresh for changes since the stored update time, parses the reply in a RealmTask and
 * hands it to ServerFriendStorage. getOrCreateRelation finds a relation by uid, phone or
 * cyvabexId, creating the row or filling its empty fields as needed.
 */
package com.zenrimex.cyvabex.friend;

import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.cloud.GroupManager;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.data.FriendsSyncedEvent;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.util.CrashReporter;
import com.zenrimex.cyvabex.util.UserIds;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.MtcNotify;

import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerFriendManager {

    /**
     * Opened by init and closed on the next init. It is package-visible so
     * FriendListChangeListener can run its transaction on it.
     */
    static Realm realm;
    /**
     * Kept in a static field so the live query stays strongly referenced; Realm stops delivering
     * change notifications for results that are garbage collected.
     */
    private static RealmResults<ServerFriend> relations;
    private static final ArrayList<FriendChangeListener> listeners = new ArrayList<>();
    /**
     * removeChangeListener needs the identical object that was added, which the singleton
     * guarantees across repeated init calls.
     */
    private static OrderedRealmCollectionChangeListener<RealmResults<ServerFriend>> changeListener = FriendListChangeListener.getInstance();
    /**
     * Set after a refresh reply is handled and cleared by onLogoutOk. It gates the group-relation
     * refresh and the FriendsSyncedEvent so each runs once per login.
     */
    private static boolean synced;

    /**
     * Registration is deduplicated with equals, so adding the same listener twice still notifies
     * it once.
     */
    public static void addListener(FriendChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Calls every registered listener synchronously on the caller's thread, in registration order.
     */
    public static void notifyListeners(ServerFriend relation) {
        for (FriendChangeListener listener : listeners) {
            listener.onFriendChanged(relation);
        }
    }

    /**
     * On a repeated call the old listener is detached and the old Realm closed before the new ones
     * are made, so one query and one Realm are held at a time.
     */
    public static void init() {
        DebugLog.info("ServerFriendManager", "init");
        // Remove listener
        if (relations != null) {
            relations.removeChangeListener(changeListener);
            relations = null;
        }
        // Close Realm
        if (realm != null) {
            realm.close();
            realm = null;
        }
        // Add listener
        realm = RealmManager.getDefaultRealm();
        relations = realm.where(ServerFriend.class).findAllSorted("sortKey", Sort.ASCENDING);
        relations.addChangeListener(changeListener);
    }

    // 登录成功
    public static void onLoginOk() {
        // Every path through this method ends in refreshFriends, either directly or from the
        // upload callback.
        DebugLog.info("ServerFriendManager", "onLoginOk");

        // 若有好友本地联系人与服务器不一致的，上传
        final Realm realm = ServerFriendManager.realm;
        List<ServerFriend> uploads = new ArrayList<>();
        // The own uid and "0_1" are never uploaded; getOrCreateRelation refuses "0_1" as a uid as
        // well.
        List<ServerFriend> allFriends = realm.where(ServerFriend.class)
                .notEqualTo("uid", UserIdHelper.getUid())
                .notEqualTo("uid", "0_1")
                .findAll();
        for (ServerFriend f : allFriends) {
            // A row is skipped only when its relation type matches the server's and its name is
            // either empty, unchanged from the server name, or belongs to a row that is neither
            // friend nor requested. A row with a changed type, or with a new non-empty name on a
            // friend or requested row, is uploaded.
            if (f.getRelationType() == f.getServerRelationType() && (TextUtils.isEmpty(f.getName())
                    || f.getName().equals(f.getServerName()) || (!f.isFriend() && !f.isRequested()))) {
                continue;
            }
            uploads.add(f);
        }
        if (uploads.isEmpty()) {
            refreshFriends();
        } else {
            DebugLog.info("ServerFriendManager", "uploadBatchFriends");
            List<ServerFriend> addFriends = new ArrayList<>();
            List<ServerFriend> updateFriends = new ArrayList<>();
            List<ServerFriend> removeFriends = new ArrayList<>();
            for (ServerFriend f : uploads) {
                // Local 13 with server 0 goes to add, and local 0 with server 13 goes to remove.
                // Equal types with a renamed friend, or two differing non-zero types, go to
                // update.
                if (f.getRelationType() != f.getServerRelationType()
                        && f.getServerRelationType() == 0) {
                    addFriends.add(f);
                } else if (f.getRelationType() != f.getServerRelationType()
                        && f.getRelationType() == 0) {
                    removeFriends.add(f);
                } else {
                    updateFriends.add(f);
                }
            }

            // toUploadJsonArray returns null for an empty list, so a category with no entries is
            // left out of the request instead of being sent as an empty array.
            JSONArray addJSONList = toUploadJsonArray(addFriends);
            JSONArray updateJSONList = toUploadJsonArray(updateFriends);
            JSONArray removeJSONList = null;
            if (removeFriends.size() != 0) {
                removeJSONList = new JSONArray();
                for (ServerFriend f : removeFriends) {
                    // Removals are sent as bare phone-prefixed uids, while adds and updates are
                    // full objects.
                    removeJSONList.put(UserIds.addPhonePrefix(f.getUid()));
                }
            }
            JSONObject resultJSON = new JSONObject();
            if (addJSONList != null) {
                try {
                    resultJSON.put("ListToAdd", addJSONList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (updateJSONList != null) {
                try {
                    resultJSON.put("ListToUpdate", updateJSONList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (removeJSONList != null) {
                try {
                    resultJSON.put("ListToRemove", removeJSONList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The callback removes itself on the first notification it gets, so each upload
            // triggers at most one refresh from here.
            final MtcNotify.NotifyCallback uploadCallback = new MtcNotify.NotifyCallback() {
                @Override
                public void onNotify(String notification, int id, String data) {
                    DebugLog.info("ServerFriendManager", "Mtc_BuddySetRelations.mtcNotified: " + notification + "," + data);
                    refreshFriends();
                    MtcNotify.removeCallback(id, this);
                }
            };
            int requestId = MtcNotify.addCallback(uploadCallback);
            // When the request is issued, the refresh after an upload is started from the callback
            // above. Otherwise the callback is removed and the refresh starts here.
            int retCode = MtcBuddy.Mtc_BuddySetRelations(requestId, resultJSON.toString());
            DebugLog.info("ServerFriendManager", "uploadBatchFriends: done, result=" + retCode);
            if (retCode != Mtc.ZOK) {
                MtcNotify.removeCallback(requestId, uploadCallback);
                refreshFriends();
            }
        }
    }

    // 登出
    public static void onLogoutOk() {
        DebugLog.info("ServerFriendManager", "onLogoutOk");
        // Clearing the flag makes the first refresh after the next login repeat the group-relation
        // refresh and post FriendsSyncedEvent again.
        synced = false;
    }

    /**
     * Uses the same filter as queryServerFriends: rows with relationType 13, excluding the
     * logged-in user's own uid.
     */
    public static long countServerFriends(Realm realm) {
        return realm.where(ServerFriend.class)
                .equalTo("relationType", 13)
                .notEqualTo("uid", UserIdHelper.getUid())
                .count();
    }

    public static RealmResults<ServerFriend> queryServerFriends(Realm realm) {
        return realm.where(ServerFriend.class)
                .equalTo("relationType", 13)
                .notEqualTo("uid", UserIdHelper.getUid())
                .findAllSorted("sortKey", Sort.ASCENDING);
    }

    /**
     * The overloads default to preferServerRelation true, an empty name, null purl, phone and
     * cyvabexId, and toCreate true.
     */
    public static ServerFriend getOrCreateRelation(Realm realm, String uid, String uri) {
        return getOrCreateRelation(realm, uid, uri, true);
    }

    public static ServerFriend getOrCreateRelation(Realm realm, String uid, String uri, String phone) {
        return getOrCreateRelation(realm, uid, uri, true, "", null, phone);
    }

    public static ServerFriend getOrCreateRelation(Realm realm, String uid, String uri,
                                                   boolean preferServerRelation) {
        return getOrCreateRelation(realm, uid, uri, preferServerRelation, "", null);
    }

    public static ServerFriend getOrCreateRelation(Realm realm, String uid, String uri,
                                                   boolean preferServerRelation,
                                                   String name, String purl) {
        return getOrCreateRelation(realm, uid, uri, preferServerRelation, name, purl, true);
    }

    public static ServerFriend getOrCreateRelation(Realm realm, String uid, String uri,
                                                   boolean preferServerRelation,
                                                   String name, String purl, String phone) {
        return getOrCreateRelation(realm, uid, uri, preferServerRelation, name, purl, phone, true);
    }

    public static ServerFriend getOrCreateRelation(Realm realm, String uid, String uri,
                                                   boolean preferServerRelation,
                                                   String name, String purl, boolean toCreate) {
        return getOrCreateRelation(realm, uid, uri, preferServerRelation, name, purl, null, toCreate);
    }

    private static ServerFriend getOrCreateRelation(Realm realm, String uid, String uri,
                                                    boolean preferServerRelation,
                                                    String name, String purl, String phone,
                                                    boolean toCreate) {
        return getOrCreateRelation(realm, uid, uri, preferServerRelation, name, purl, phone, null, toCreate);
    }

    /**
     * Looks up a relation by uid when the uid is usable, otherwise by a valid uri; only the uid
     * path can create a row. Returns null when neither key is usable, nothing matches, or
     * preferServerRelation is set and no match has relationType 13.
     */
    public static ServerFriend getOrCreateRelation(Realm realm, String uid, String uri,
                                                    boolean preferServerRelation,
                                                    String name, String purl, String phone,
                                                    String cyvabexId, boolean toCreate) {
        ServerFriend relation = null;
        RealmResults<ServerFriend> relations = null;
        // A uid counts only when it is non-empty, not a group id and not "0_1"; otherwise the uri
        // is tried, even if a uid was passed.
        if (!TextUtils.isEmpty(uid) && !MtcGroup.Mtc_GroupIsValidGroupId(uid)
                && !"0_1".equals(uid)) {
            if (toCreate) {
                ServerFriend existRelation = realm.where(ServerFriend.class).equalTo("uid", uid).findFirst();
                if (existRelation == null) {
                    // The check is needed because Realm throws on a nested beginTransaction;
                    // callers such as FriendListChangeListener already hold a transaction.
                    if (realm.isInTransaction()) {
                        try {
                            // Inside a caller's transaction a failure is only printed and the
                            // caller's write continues. No queryMtcUser is issued on this path.
                            existRelation = ServerFriend.create(uid, name, purl, phone, cyvabexId);
                            realm.copyToRealmOrUpdate(existRelation);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            realm.beginTransaction();
                            existRelation = ServerFriend.create(uid, name, purl, phone, cyvabexId);
                            realm.copyToRealmOrUpdate(existRelation);
                            realm.commitTransaction();
                        } catch (Throwable e) {
                            // Cancelling here keeps a failed insert from leaving the Realm stuck
                            // in an open write.
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        } finally {
                            // Runs whether the insert committed or failed, so the user is queried
                            // in both cases.
                            MtcUserManager.queryMtcUser(uid, null, true);
                        }
                    }
                }
            }
            // The lookup happens after any creation, so a row inserted just above is found here.
            relations = realm.where(ServerFriend.class).equalTo("uid", uid).findAll();

        } else if (!TextUtils.isEmpty(uri) && MtcUser.Mtc_UserIsValidUri(uri)) {
            int type = MtcUser.Mtc_UserGetIdType(uri);
            String content = MtcUser.Mtc_UserGetId(uri);
            // Type 3 matches the phone field or any identities value, and type 1 matches
            // cyvabexId. Any other type leaves relations null, and the method returns null.
            if (type == 3) {
                // Here need to query from multiple fields
                relations = realm.where(ServerFriend.class)
                        .equalTo("phone", content).or()
                        .equalTo("identities.value", content)
                        .findAll();
            } else if (type == 1) {
                relations = realm.where(ServerFriend.class).equalTo("cyvabexId", content).findAll();
            }
        }
        if (relations != null) {
            // check phone and cyvabexId
            ServerFriend firstRelation = relations.first((ServerFriend) null);
            if (firstRelation != null) {
                // A field is written only when the stored value is empty and the argument is not.
                // For example, a stored phone "" with the argument "123" saves "123", while a
                // stored phone is never overwritten.
                boolean phoneValid = TextUtils.isEmpty(firstRelation.getPhone())
                        && !TextUtils.isEmpty(phone);
                boolean uiValid = TextUtils.isEmpty(firstRelation.getCyvabexId())
                        && !TextUtils.isEmpty(cyvabexId);
                boolean needSave = phoneValid || uiValid;
                if (needSave) {
                    if (realm.isInTransaction()) {
                        try {
                            if (phoneValid) {
                                firstRelation.setPhone(phone);
                            }
                            if (uiValid) {
                                firstRelation.setCyvabexId(cyvabexId);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            realm.beginTransaction();
                            if (phoneValid) {
                                firstRelation.setPhone(phone);
                            }
                            if (uiValid) {
                                firstRelation.setCyvabexId(cyvabexId);
                            }
                            realm.commitTransaction();
                        } catch (Throwable e) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    }
                }
            }
        }
        if (relations != null) {
            // By default the result is the first match of any type.
            relation = relations.first((ServerFriend) null);
            if (preferServerRelation) {
                // This replaces the first match with the first one whose relationType is 13, which
                // is null when matches exist but none has that type.
                relation = relations.where().equalTo("relationType", 13).findFirst();
            }
        }
        return relation;
    }

    /**
     * Makes an incremental refresh from the stored update time. On reason 2003 it retries once as
     * a full refresh from 0 with no callback, so a second failure does not loop.
     */
    static void refreshFriends() {
        refreshFromServer(ServerFriendStorage.queryUpdateTime(realm), new FriendRefreshCallback() {
            @Override
            public void onFailure(int reason) {
                switch (reason) {
                    case 2003:
                        refreshFromServer(0, null);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess() {
                // Do nothing
            }
        });
    }

    /**
     * Issues one Mtc_BuddyRefresh request and reports through callback, which may be null.
     * onFailure(0) means the request could not be issued; otherwise the reason comes from the
     * failure notification.
     */
    public static void refreshFromServer(long updateTime, final FriendRefreshCallback callback) {
        final MtcNotify.NotifyCallback notifyCallback = new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String notification, int id, String data) {
                DebugLog.info("ServerFriendManager", "Mtc_BuddyRefresh.mtcNotified: " + notification + ", " + data);
                if ("MtcBuddyRefreshOkNotification".equals(notification)) {
                    // Parsing and saving happen inside a RealmTask, which supplies the realm
                    // passed to saveServerFriends and ServerFriendStorage.
                    TaskRunner.run(new RealmTask(data) {
                        @Override
                        protected void execute(Object arg) {
                            String data = (String) arg;
                            try {
                                JSONObject dataJSON = new JSONObject(data);
                                List<ServerFriend> saveList = new ArrayList<>();
                                // 1. Get all contacts
                                JSONArray allArray = dataJSON.optJSONArray("RelationList");
                                // optJSONArray returns null for a missing key, so an absent list
                                // is treated as empty.
                                if (allArray != null && allArray.length() > 0) {
                                    for (int i = 0; i < allArray.length(); i++) {
                                        JSONObject item = allArray.getJSONObject(i);
                                        ServerFriend relation = parseRelation(item);
                                        if (relation != null) {
                                            saveList.add(relation);
                                        }
                                    }
                                }
                                // 2. Get added contacts
                                JSONArray addArray = dataJSON.optJSONArray("AddedRelationList");
                                if (addArray != null && addArray.length() > 0) {
                                    for (int i = 0; i < addArray.length(); i++) {
                                        JSONObject item = addArray.getJSONObject(i);
                                        ServerFriend relation = parseRelation(item);
                                        if (relation != null) {
                                            // Entries from the full list and the added list both
                                            // go to saveList, while updated entries are kept
                                            // separate in updateList.
                                            saveList.add(relation);
                                        }
                                    }
                                }
                                // 3. Get updated contacts
                                JSONArray updateArray = dataJSON.optJSONArray("UpdatedRelationList");
                                List<ServerFriend> updateList = new ArrayList<>();
                                if (updateArray != null && updateArray.length() > 0) {
                                    for (int i = 0; i < updateArray.length(); i++) {
                                        JSONObject item = updateArray.getJSONObject(i);
                                        ServerFriend relation = parseRelation(item);
                                        if (relation != null) {
                                            updateList.add(relation);
                                        }
                                    }
                                }
                                // 4. Get removed contacts
                                JSONArray removeArray = dataJSON.optJSONArray("RemovedRelationList");
                                List<String> removeList = new ArrayList<>();
                                if (removeArray != null && removeArray.length() > 0) {
                                    for (int i = 0; i < removeArray.length(); i++) {
                                        String uid = removeArray.getString(i);
                                        // The prefix is stripped so removal ids compare with
                                        // stored uids and with the phones checked in
                                        // saveServerFriends.
                                        uid = UserIds.stripPhonePrefix(uid);
                                        removeList.add(uid);
                                    }
                                }
                                // 5. Get update time
                                long timestamp = dataJSON.optLong("UpdateTime");
                                // 6. Update relations
                                ServerFriendStorage.saveServerFriends(realm, timestamp, saveList, updateList, removeList);

                                // 首次同步服务器联系人后，刷新一次关系
                                if (!synced) {
                                    if (!JApplication.isKidsChannel()) {
                                        GroupManager.refreshRelations(GroupRepository.getSyncTime(realm), null);
                                    }

                                    EventBus.getDefault().postSticky(new FriendsSyncedEvent());

                                }
                                // Set on every successful parse, so later refreshes in the same
                                // login skip the block above.
                                synced = true;

                            } catch (JSONException e) {
                                // A malformed reply saves nothing and leaves synced unchanged.
                                e.printStackTrace();
                            }
                        }
                    });
                    // onSuccess is called right after TaskRunner.run returns, whatever the parse
                    // inside the task later does.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if ("MtcBuddyRefreshDidFailNotification".equals(notification)) {
                    // The reason stays -1 if the data is not JSON. optInt gives 0 when
                    // MtcBuddyReasonKey is missing.
                    int reason = -1;
                    try {
                        JSONObject dataJSON = new JSONObject(data);
                        reason = dataJSON.optInt("MtcBuddyReasonKey");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onFailure(reason);
                    }
                }
                // The callback is removed after any notification, including ones with neither
                // expected name, so it handles exactly one reply.
                MtcNotify.removeCallback(id, this);
            }
        };
        int requestId = MtcNotify.addCallback(notifyCallback);

        int retCode = MtcBuddy.Mtc_BuddyRefresh(requestId, updateTime);
        // If the request was never issued no notification will arrive, so the callback is removed
        // here instead.
        if (retCode != Mtc.ZOK) {
            DebugLog.info("ServerFriendManager", "Invoke method MtcBuddy.Mtc_BuddyRefresh(" + requestId
                    + ", " + updateTime + ") failed.");
            MtcNotify.removeCallback(requestId, notifyCallback);
            if (callback != null) {
                callback.onFailure(0);
            }
        }
    }

    /**
     * Builds the Tag string stored with each uploaded relation and returns null if building it
     * throws a JSONException.
     */
    public static String toRelationJson(ServerFriend relation) {
        String param = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject accounts = new JSONObject();
            if (!TextUtils.isEmpty(relation.getPhone())) {
                accounts.put("phone", relation.getPhone());
            }
            if (!TextUtils.isEmpty(relation.getCyvabexId())) {
                accounts.put("username", relation.getCyvabexId());
            }
            // Accounts is stored as a JSON string nested inside the tag, not as an object.
            // parseRelation reads it back with a second JSONObject parse.
            json.put("Accounts", accounts.toString());
            // org.json drops a key whose value is null, so an unset phone or cyvabexId is simply
            // absent.
            json.put("Phone", relation.getPhone());
            json.put("cyvabexId", relation.getCyvabexId());
            json.put("thumbnailUrl", relation.getThumbnailUrl());
            // An empty stored sort key falls back to the pinyin key of the name, matching what
            // parseRelation derives.
            if (TextUtils.isEmpty(relation.getSortKey())) {
                json.put("SortKey", ServerFriendStorage.toSortKey(relation.getName()));
            } else {
                json.put("SortKey", relation.getSortKey());
            }
            param = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Turns one server relation item into an unmanaged ServerFriend, reading the phone, cyvabexId
     * and thumbnail from its Tag JSON string.
     */
    private static ServerFriend parseRelation(JSONObject json) {
        int relationType = json.optInt("RelationType");
        ServerFriend relation = new ServerFriend();
        String uid = json.optString("Rid");
        uid = UserIds.stripPhonePrefix(uid);
        relation.setUid(uid);
        String name = json.optString("DisplayName");
        relation.setName(name);
        // Local and server copies of the name and type are set equal, so a freshly parsed row
        // counts as unchanged in onLoginOk's upload check.
        relation.setServerName(name);
        relation.setRelationType(relationType);
        relation.setServerRelationType(relationType);
        ServerFriend tmpRelation = relation;

        String tag = json.optString("Tag");
        if (!TextUtils.isEmpty(tag)) {
            int errCount = 0;
            // Allows at most two parse attempts. A clean parse leaves errCount 0 and stops at i=1.
            // A failure that the repair below fixes raises errCount to 1 and retries at i=1, and a
            // second repaired failure makes errCount 2 and stops.
            for (int i = 0; (i <= errCount && errCount <= 1); i++) {
                try {
                    JSONObject tagJSON = new JSONObject(tag);
                    String phone = tagJSON.optString("Phone");
                    String cyvabexId = tagJSON.optString("cyvabexId");
                    String thumbnailUrl = tagJSON.optString("thumbnailUrl");
                    tmpRelation.setPhone(phone);
                    tmpRelation.setCyvabexId(cyvabexId);
                    tmpRelation.setThumbnailUrl(thumbnailUrl);
                    // The sort key comes from the outer item, not from the tag, and falls back to
                    // the name's pinyin when empty.
                    String sortKey = json.optString("SortKey");
                    if (TextUtils.isEmpty(sortKey)) {
                        sortKey = ServerFriendStorage.toSortKey(name);
                    }
                    tmpRelation.setSortKey(sortKey);

                    // Fill missing phone or cyvabexId from the accounts
                    String accounts = tagJSON.optString("Accounts");
                    // Accounts only fills fields that Phone and cyvabexId left empty; the explicit
                    // fields win.
                    if ((TextUtils.isEmpty(phone) || TextUtils.isEmpty(cyvabexId))
                            && !TextUtils.isEmpty(accounts)) {
                        try {
                            JSONObject accountsJSON = new JSONObject(accounts);
                            Iterator<String> types = accountsJSON.keys();
                            while (types.hasNext()) {
                                String type = types.next();
                                String content = accountsJSON.optString(type);
                                if (!TextUtils.isEmpty(content)) {
                                    switch (type) {
                                        case "phone":
                                            if (TextUtils.isEmpty(phone)) {
                                                // A phone from Accounts is used only when the tag's
                                                // Phone field was empty.
                                                tmpRelation.setPhone(content);
                                            }
                                            break;
                                        case "username":
                                            if (TextUtils.isEmpty(cyvabexId))  {
                                                tmpRelation.setCyvabexId(content);
                                            }
                                        default:
                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // 如果tag里面有个子串 符合"Accounts ==> "{...}"，转义其中的引号后重试
                    try {
                        // Repairs an Accounts value whose inner quotes were not escaped. For the
                        // tag {"Accounts":"{"phone":"123"}"}, subStr2 is
                        // "Accounts":"{"phone":"123"}", subStr3 is {"phone":"123"}, and the
                        // escaped form replaces it, giving a tag that parses.
                        String key = "\"Accounts";
                        int index = tag.indexOf(key);
                        if (index != -1) {
                            String subStr1 = tag.substring(index);
                            String subStr2 = subStr1.substring(0, subStr1.indexOf("}\"") + 2);
                            String subStr3 = subStr2.substring(subStr2.indexOf("{"), subStr2.indexOf("}") + 1);
                            String subStr4 = subStr3.replace("\"", "\\\"");
                            String newSubString = subStr2.replace(subStr3, subStr4);
                            tag = tag.replace(subStr2, newSubString);
                            // Only a completed repair raises errCount, so a tag with no Accounts
                            // key gets a single attempt.
                            errCount++;
                        }
                    } catch (Exception e1) {
                        // If the repair itself throws, errCount stays the same and the loop ends
                        // after this attempt.
                        CrashReporter.reportException("Handle AccountsKey exception failed: " + e1.getMessage());
                    }
                }
            }
        }

        // Covers an empty tag, or a parse that failed before the sort key was set, as long as a
        // name exists.
        if (TextUtils.isEmpty(relation.getSortKey()) && !TextUtils.isEmpty(relation.getName())) {
            relation.setSortKey(ServerFriendStorage.toSortKey(relation.getName()));
        }

        return relation;
    }

    /**
     * Returns null for an empty list so onLoginOk can omit the category; otherwise it returns one
     * upload object per relation.
     */
    private static JSONArray toUploadJsonArray(List<ServerFriend> contacts) {
        JSONArray JSONArray = null;
        if (contacts.size() != 0) {
            JSONArray = new JSONArray();
            try {
                for (ServerFriend contact : contacts) {
                    JSONObject json = new JSONObject();
                    // Uids are stored without the phone prefix, so it is added back for the
                    // server.
                    json.put("UserUri", UserIds.addPhonePrefix(contact.getUid()));
                    json.put("RelationType", contact.getRelationType());
                    json.put("DisplayName", contact.getDisplayName());
                    String jsonString = toRelationJson(contact);
                    json.put("Tag", jsonString);
                    JSONArray.put(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JSONArray;
    }

    /**
     * Receives each relation passed to notifyListeners.
     */
    public interface FriendChangeListener {

        void onFriendChanged(ServerFriend relation);
    }

    /**
     * onFailure receives the buddy reason code, 0 when the request could not be issued, or -1 when
     * the failure data was not JSON.
     */
    public interface FriendRefreshCallback {

        void onSuccess();

        void onFailure(int reason);
    }
}
