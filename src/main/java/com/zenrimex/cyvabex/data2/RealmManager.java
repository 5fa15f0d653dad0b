/*
 * Opens the app's Realm database, one file per id returned by MtcUeDb.Mtc_UeDbGetId, and holds the
 * schema migration that upgrades older files. Configurations are cached per file name in a static
 * map, so each open of the same file reuses one RealmConfiguration. getDefaultRealm hands the
 * opened instance to the caller, while executeTransaction opens, runs and closes it itself.
 * AppRealmMigration walks the stored version upward one step at a time; each step changes the
 * dynamic schema and sometimes rewrites rows through its static transform helpers. It throws if it
 * ends below the requested version.
 */
package com.zenrimex.cyvabex.data2;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;

import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.util.CrashReporter;
import com.zenrimex.cyvabex.util.UsernameValidator;
import com.zenrimex.cyvabex.util.NullChecks;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class RealmManager {

    /**
     * Cache of configurations keyed by file name, such as "abc.realm" for id "abc". It is read and
     * written only under the RealmManager class lock in openRealm, and entries are never removed,
     * so a configuration lives for the rest of the process.
     */
    private static HashMap<String, RealmConfiguration> realmConfigs = new HashMap<>();

    /**
     * Opens the Realm for the current id. The caller owns the returned instance and must close it,
     * because Realm instances are reference counted per thread.
     */
    public static Realm getDefaultRealm() {

        return openRealm(MtcUeDb.Mtc_UeDbGetId());
    }

    private static Realm openRealm(String id) {
        Realm instance;
        String fileName = id + ".realm";
        RealmConfiguration config;
        // Lookup and insert happen under one lock, so two threads opening the same file at once
        // share a single configuration instead of each storing its own. Realm.getInstance is
        // called outside the lock.
        synchronized(RealmManager.class) {
            config = realmConfigs.get(fileName);
            if(config == null) {
                // The configuration sets only the file name, the delete-if-migration-needed flag
                // and AppRealmMigration; every other setting keeps the builder default.
                config = (new RealmConfiguration.Builder())
                        .name(fileName)
                        .deleteRealmIfMigrationNeeded()
                        .migration(new RealmManager.AppRealmMigration())
                        .build();
                realmConfigs.put(fileName, config);
            }
        }

        if(config == null) {
            CrashReporter.reportException("Null RealmConfiguration, have a check with it.");
            instance = Realm.getInstance((new RealmConfiguration.Builder()).name(fileName).deleteRealmIfMigrationNeeded().migration(new RealmManager.AppRealmMigration()).build());
        } else {
            instance = Realm.getInstance(config);
        }

        return instance;
    }

    /**
     * Runs the transaction on a freshly opened instance of the current Realm, on the calling
     * thread. Realm.executeTransaction commits on a normal return and cancels the write if the
     * transaction throws; that exception then reaches the caller after the finally block has
     * closed the instance.
     */
    public static void executeTransaction(Realm.Transaction transaction) {
        // Stays null until openRealm succeeds, so the finally block skips close when opening
        // itself fails.
        Realm realm = null;

        try {
            realm = openRealm(MtcUeDb.Mtc_UeDbGetId());
            realm.executeTransaction(transaction);
        } finally {
            if(realm != null) {
                realm.close();
            }

        }

    }

    // Upgrades the schema one version at a time until the current version is reached
    static final class AppRealmMigration implements RealmMigration {
        /**
         * Private, so only RealmManager creates instances; instances hold no state and behave
         * alike.
         */
        private AppRealmMigration() {
        }

        /**
         * Each if block handles exactly one version and ends by incrementing oldVersion, so the
         * blocks run as a chain from the stored version upward. For example, a file at version 47
         * runs the 47, 48 and 49 blocks and leaves oldVersion at 50. A new version needs one more
         * block at the end, before the final check, because later blocks rely on classes and
         * fields that earlier blocks create.
         */
        @Override
        public final void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            RealmSchema schema = realm.getSchema();

            // Versions 0 and 1 carry no schema change, so a file at version 0 falls straight
            // through to the version 2 block.
            if(oldVersion == 0L) {
                ++oldVersion;
            }

            if(oldVersion == 1L) {
                ++oldVersion;
            }

            // Creates ServerFriend and ServerFriendInfo, both keyed by uid. status is REQUIRED, so
            // it cannot hold null; version 27 removes it again.
            if(oldVersion == 2L) {
                schema.create("ServerFriend")
                        .addField("uid", String.class, new FieldAttribute[]{FieldAttribute.PRIMARY_KEY})
                        .addField("name", String.class)
                        .addField("category", String.class)
                        .addField("label", String.class)
                        .addField("favorite", Boolean.TYPE)
                        .addField("sortKey", String.class)
                        .addField("status", String.class, new FieldAttribute[]{FieldAttribute.REQUIRED})
                        .addField("accountType", String.class)
                        .addField("accountId", String.class);
                schema.create("ServerFriendInfo")
                        .addField("uid", String.class, new FieldAttribute[]{FieldAttribute.PRIMARY_KEY})
                        .addField("imported", Boolean.TYPE)
                        .addField("updateTime", Long.TYPE);
                ++oldVersion;
            }

            if(oldVersion == 3L) {
                // Moves each friend's single accountId/accountType pair into a new AccountInfo
                // held in the accountInfos list. The transform must run after addRealmListField
                // and before the two removeField calls, because it reads the old fields and writes
                // the new list. Every existing friend ends up with exactly one AccountInfo, even
                // when both values are null.
                RealmObjectSchema accountInfoSchema = schema.create("AccountInfo")
                        .addField("accountId", String.class)
                        .addField("accountType", String.class);
                // schema.get returns null for an unknown class name, so each lookup in this method
                // is wrapped in NullChecks.requireNonNull before it is used.
                NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .addRealmListField("accountInfos", accountInfoSchema)
                        .transform(obj -> {
                            // Uses the DynamicRealm passed to migrate, captured by the lambda, so
                            // the new object is written in the same migration.
                            DynamicRealmObject accountInfo = realm.createObject("AccountInfo");
                            accountInfo.setString("accountId", obj.getString("accountId"));
                            accountInfo.setString("accountType", obj.getString("accountType"));
                            obj.getList("accountInfos").add(accountInfo);

                        })
                        .removeField("accountId")
                        .removeField("accountType");
                ++oldVersion;
            }

            if(oldVersion == 4L) {
                schema.create("CallLog")
                        .addField("id", Integer.TYPE, new FieldAttribute[]{FieldAttribute.PRIMARY_KEY})
                        .addField("callId", String.class)
                        .addField("timestamp", Long.TYPE)
                        .addField("startTime", Long.TYPE)
                        .addField("endTime", Long.TYPE)
                        .addField("accountType", String.class)
                        .addField("accountId", String.class)
                        .addField("incoming", Boolean.TYPE)
                        .addField("state", Integer.TYPE)
                        .addField("type", Integer.TYPE)
                        .addField("reason", Integer.TYPE)
                        .addField("name", String.class)
                        .addField("read", Boolean.TYPE);
                ++oldVersion;
            }

            // groupId is added with an index; version 13 removes the field again.
            if(oldVersion == 5L) {
                NullChecks.requireNonNull(schema.get("CallLog"))
                        .addField("groupId", Integer.TYPE, new FieldAttribute[] {FieldAttribute.INDEXED});
                ++oldVersion;
            }

            // Versions 6 through 10 carry no schema change.
            if(oldVersion == 6L) {
                ++oldVersion;
            }

            if(oldVersion == 7L) {
                ++oldVersion;
            }

            if(oldVersion == 8L) {
                ++oldVersion;
            }

            if(oldVersion == 9L) {
                ++oldVersion;
            }

            if(oldVersion == 10L) {
                ++oldVersion;
            }

            if(oldVersion == 11L) {
                // RecollectionItem has no primary key. RecollectionGroup keys groups by uri and
                // links both its items list and latestItem to the schema created just above, so
                // the item class must exist first.
                RealmObjectSchema recollectionItemSchema = schema.create("RecollectionItem")
                        .addField("date", Date.class, new FieldAttribute[]{FieldAttribute.INDEXED})
                        .addField("fileKey", String.class, new FieldAttribute[]{FieldAttribute.REQUIRED})
                        .addField("type", String.class, new FieldAttribute[]{FieldAttribute.REQUIRED})
                        .addField("uri", String.class, new FieldAttribute[]{FieldAttribute.REQUIRED});
                schema.create("RecollectionGroup")
                        .addField("uri", String.class, new FieldAttribute[]{FieldAttribute.PRIMARY_KEY})
                        .addField("latestDate", Date.class, new FieldAttribute[]{FieldAttribute.REQUIRED})
                        .addField("name", String.class)
                        .addRealmListField("items", recollectionItemSchema)
                        .addRealmObjectField("latestItem", recollectionItemSchema);
                ++oldVersion;
            }

            if(oldVersion == 12L) {
                // Conversation is created first because the CallLog transform below creates
                // Conversation objects; its latestLog field links to CallLog.
                schema.create("Conversation")
                        .addField("uri", String.class, new FieldAttribute[]{FieldAttribute.PRIMARY_KEY})
                        .addField("uid", String.class)
                        .addRealmObjectField("latestLog", NullChecks.requireNonNull(schema.get("CallLog")))
                        .addField("latestTime", Long.TYPE)
                        .addField("blocked", Boolean.TYPE)
                        .addField("name", String.class);
                // Local to this step. Conversation.uri is a primary key, so a second createObject
                // with the same uri would throw; this set prevents that.
                HashSet<String> conversationUris = new HashSet<>();

                // One conversation per peer, created from the first call log found for it
                NullChecks.requireNonNull(schema.get("CallLog"))
                        .renameField("callId", "logId")
                        .addField("peerUri", String.class)
                        .addField("peerUid", String.class)
                        .addField("messageId", String.class)
                        .addField("content", String.class)
                        .transform(obj -> {
                            // The peer URI is formed from accountType and accountId while they
                            // still exist. The removeField calls after the transform drop them
                            // together with name, so the transform has to come first.
                            String uri = MtcUser.Mtc_UserFormUriX(
                                    obj.getString("accountType"),
                                    obj.getString("accountId"));
                            obj.setString("peerUri", uri);
                            if(!conversationUris.contains(uri)) {
                                conversationUris.add(uri);
                                // name, latestLog and latestTime come from the first log visited
                                // for this URI, which is not necessarily the newest one.
                                DynamicRealmObject conversation = realm.createObject("Conversation", uri);
                                conversation.setString("name", obj.getString("name"));
                                conversation.setObject("latestLog", obj);
                                conversation.setLong("latestTime", obj.getLong("timestamp"));
                            }

                        })
                        .removeField("accountType")
                        .removeField("accountId")
                        .removeField("name");
                ++oldVersion;
            }

            if(oldVersion == 13L) {
                // The renames run in order within one chain. logId must become callId before id
                // can take the name logId, or two fields would share a name. peerUri and peerUid
                // become uri and uid.
                NullChecks.requireNonNull(schema.get("CallLog"))
                        .renameField("logId", "callId")
                        .renameField("peerUri", "uri")
                        .renameField("peerUid", "uid")
                        .removeField("groupId")
                        .addField("senderUid", String.class)
                        .renameField("id", "logId");

                // Only field names change here; the stored values and the CallLog link target stay
                // as they were.
                NullChecks.requireNonNull(schema.get("Conversation"))
                        .renameField("latestTime", "lastContactTime")
                        .renameField("latestLog", "lastCallLog");
                ++oldVersion;
            }

            if(oldVersion == 14L) {
                NullChecks.requireNonNull(schema.get("Conversation"))
                        .addField("unreadCount", Integer.TYPE);
                ++oldVersion;
            }

            // Conversation loses blocked, and CallLog gets back the name field that version 12
            // removed. CallConversation is created with a uri primary key, holding the call fields
            // as plain columns.
            if(oldVersion == 15L) {
                NullChecks.requireNonNull(schema.get("Conversation"))
                        .removeField("blocked");
                NullChecks.requireNonNull(schema.get("CallLog"))
                        .addField("name", String.class);
                schema.create("CallConversation")
                        .addField("uri", String.class, new FieldAttribute[]{FieldAttribute.PRIMARY_KEY})
                        .addField("uid", String.class)
                        .addField("name", String.class)
                        .addField("unreadCount", Integer.TYPE)
                        .addField("callId", String.class)
                        .addField("timestamp", Long.TYPE)
                        .addField("incoming", Boolean.TYPE)
                        .addField("state", Integer.TYPE)
                        .addField("type", Integer.TYPE)
                        .addField("read", Boolean.TYPE)
                        .addField("startTime", Long.TYPE)
                        .addField("endTime", Long.TYPE)
                        .addField("reason", Integer.TYPE)
                        .addField("content", String.class);
                ++oldVersion;
            }

            // Upper-cases each existing friend sortKey and leaves null keys alone.
            if(oldVersion == 16L) {
                NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .transform(AppRealmMigration::upperCaseSortKey);
                ++oldVersion;
            }

            if(oldVersion == 17L) {
                // Flattens the last call into Conversation's own columns. The fields are added
                // first and the uri primary key is dropped. copyLastCallLog then copies values
                // from lastCallLog, and only after that are lastContactTime and lastCallLog
                // removed, because the transform reads lastCallLog. CallConversation also loses
                // its primary key, so from here on neither class has a primary key on uri.
                NullChecks.requireNonNull(schema.get("Conversation"))
                        .addField("callId", String.class)
                        .addField("timestamp", Long.TYPE)
                        .addField("incoming", Boolean.TYPE)
                        .addField("state", Integer.TYPE)
                        .addField("type", Integer.TYPE)
                        .addField("read", Boolean.TYPE)
                        .addField("startTime", Long.TYPE)
                        .addField("endTime", Long.TYPE)
                        .addField("reason", Integer.TYPE)
                        .addField("content", String.class)
                        .removePrimaryKey()
                        .transform(AppRealmMigration::copyLastCallLog)
                        .removeField("lastContactTime")
                        .removeField("lastCallLog");
                NullChecks.requireNonNull(schema.get("CallConversation"))
                        .removePrimaryKey();
                ++oldVersion;
            }

            if(oldVersion == 18L) {
                // Replaces the accountInfos list with a comma-separated phones string and sets
                // relationType through collectPhones. The transform reads the list before the
                // field is dropped, and the AccountInfo class is removed only after that.
                NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .addField("phones", String.class)
                        .addField("relationType", Integer.TYPE)
                        .addField("cyvabexId", String.class)
                        .transform(AppRealmMigration::collectPhones)
                        .removeField("accountInfos");
                NullChecks.requireNonNull(schema.get("CallLog"))
                        .addField("imdnId", String.class);
                schema.remove("AccountInfo");
                ++oldVersion;
            }

            if(oldVersion == 19L) {
                // The ServerFriend schema returned after adding the two url fields is reused as
                // the link target for the serverFriend fields on Conversation and
                // CallConversation.
                RealmObjectSchema serverFriendFields = NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .addField("thumbnailUrl", String.class)
                        .addField("avatarUrl", String.class);
                NullChecks.requireNonNull(schema.get("Conversation"))
                        .addRealmObjectField("serverFriend", serverFriendFields);
                NullChecks.requireNonNull(schema.get("CallConversation"))
                        .addRealmObjectField("serverFriend", serverFriendFields);

                ++oldVersion;
            }

            if(oldVersion == 20L) {
                ++oldVersion;
            }

            if(oldVersion == 21L) {
                // Adds a draft column and the Document table keyed by path, and rewrites call log
                // type 3 to 6 through updateCallLogType.
                NullChecks.requireNonNull(schema.get("Conversation"))
                        .addField("draft", String.class);
                schema.create("Document")
                        .addField("path", String.class, new FieldAttribute[] {FieldAttribute.PRIMARY_KEY})
                        .addField("referenceCount", Integer.TYPE)
                        .addField("uploadDate", Long.TYPE);
                NullChecks.requireNonNull(schema.get("CallLog"))
                        .transform(AppRealmMigration::updateCallLogType);
                ++oldVersion;
            }

            if(oldVersion == 22L) {
                NullChecks.requireNonNull(schema.get("CallLog"))
                        .addField("senderName", String.class);
                schema.create("ServerGroupOperator")
                        .addField("uid", String.class, new FieldAttribute[] {FieldAttribute.PRIMARY_KEY})
                        .addField("updateTime", Long.TYPE);
                // ServerGroup's members list looks up ServerMember through schema.get, so
                // ServerMember must be created before ServerGroup.
                schema.create("ServerMember")
                        .addField("id", String.class, new FieldAttribute[] {FieldAttribute.PRIMARY_KEY})
                        .addField("name", String.class)
                        .addField("uid", String.class)
                        .addField("relationType", Integer.TYPE)
                        .addRealmObjectField("serverFriend", NullChecks.requireNonNull(schema.get("ServerFriend")));
                schema.create("ServerGroup")
                        .addField("id", String.class, new FieldAttribute[] {FieldAttribute.PRIMARY_KEY})
                        .addField("name", String.class)
                        .addField("sortKey", String.class)
                        .addField("relationType", Integer.TYPE)
                        .addRealmListField("members", NullChecks.requireNonNull(schema.get("ServerMember")))
                        .addField("updateTime", Long.TYPE);
                ++oldVersion;
            }

            if(oldVersion == 23L) {
                NullChecks.requireNonNull(schema.get("Conversation"))
                        .addField("senderName", String.class);
                NullChecks.requireNonNull(schema.get("CallConversation"))
                        .addField("senderName", String.class);
                ++oldVersion;
            }

            if(oldVersion == 24L) {
                NullChecks.requireNonNull(schema.get("ServerGroup"))
                        .addField("forceUpdateFlag", Long.TYPE);
                ++oldVersion;
            }

            if(oldVersion == 25L) {
                NullChecks.requireNonNull(schema.get("CallLog"))
                        .addField("progress", Integer.TYPE);
                ++oldVersion;
            }

            if(oldVersion == 26L) {
                // Fills the new member sortKey from each member's name through
                // ServerFriendStorage.toSortKey.
                NullChecks.requireNonNull(schema.get("ServerMember"))
                        .addField("sortKey", String.class)
                        .transform(AppRealmMigration::fillMemberSortKey);
                ++oldVersion;
            }

            if(oldVersion == 27L) {
                // Drops the old status column and seeds serverRelationType with each friend's
                // current relationType.
                NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .removeField("status")
                        .addField("serverRelationType", Integer.TYPE)
                        .transform(AppRealmMigration::copyServerRelationType);

                ++oldVersion;
            }

            if(oldVersion == 28L) {
                // OutConversation has the same columns that CallConversation has at this version,
                // and like it keeps uri as an ordinary field rather than a key.
                schema.create("OutConversation")
                        .addField("uri", String.class)
                        .addField("uid", String.class)
                        .addField("name", String.class)
                        .addField("unreadCount", Integer.TYPE)
                        .addField("callId", String.class)
                        .addField("timestamp", Long.TYPE)
                        .addField("incoming", Boolean.TYPE)
                        .addField("state", Integer.TYPE)
                        .addField("type", Integer.TYPE)
                        .addField("read", Boolean.TYPE)
                        .addField("startTime", Long.TYPE)
                        .addField("endTime", Long.TYPE)
                        .addField("reason", Integer.TYPE)
                        .addField("content", String.class)
                        .addRealmObjectField("serverFriend", NullChecks.requireNonNull(schema.get("ServerFriend")))
                        .addField("senderName", String.class);

                ++oldVersion;
            }

            if(oldVersion == 29L) {
                NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .addField("nickName", String.class);

                ++oldVersion;
            }

            if(oldVersion == 30L) {
                // serverName starts as a copy of name for each existing friend.
                NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .addField("serverName", String.class)
                        .transform(AppRealmMigration::copyServerName);
                ++oldVersion;
            }

            if(oldVersion == 31L) {
                NullChecks.requireNonNull(schema.get("CallLog"))
                        .addField("processing", Boolean.TYPE);

                ++oldVersion;
            }

            if(oldVersion == 32L) {
                // Contact is keyed by its value string and links to a ServerFriend.
                schema.create("Contact")
                        .addField("value", String.class, new FieldAttribute[]{FieldAttribute.PRIMARY_KEY})
                        .addField("androidContactId", Long.TYPE)
                        .addField("type", Integer.TYPE)
                        .addField("name", String.class)
                        .addField("valueLength", Integer.TYPE)
                        .addField("nameLength", Integer.TYPE)
                        .addField("nameSortKey", String.class)
                        .addField("uid", String.class)
                        .addRealmObjectField("serverFriend", NullChecks.requireNonNull(schema.get("ServerFriend")));
                ++oldVersion;
            }

            if(oldVersion == 33L) {
                ++oldVersion;
            }

            if(oldVersion == 34L) {
                // resetUploaded sets isUploaded to false explicitly on each existing contact.
                NullChecks.requireNonNull(schema.get("Contact"))
                        .addField("isUploaded", Boolean.TYPE)
                        .transform(AppRealmMigration::resetUploaded);
                ++oldVersion;
            }

            if(oldVersion == 35L) {
                NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .removeField("avatarUrl");

                ++oldVersion;
            }

            if(oldVersion == 36L) {
                // WebCallLog is created before WebCall, because WebCall's logs list points to it.
                schema.create("WebCallLog")
                        .addField("rid", String.class, new FieldAttribute[]{FieldAttribute.PRIMARY_KEY})
                        .addField("timestamp", Long.TYPE)
                        .addField("read", Boolean.TYPE)
                        .addField("duration", Long.TYPE)
                        .addField("name", String.class)
                        .addField("uid", String.class)
                        .addField("status", Integer.TYPE)
                        .addField("cid", Integer.TYPE);

                schema.create("WebCall")
                        .addField("wid", String.class, new FieldAttribute[]{FieldAttribute.PRIMARY_KEY})
                        .addField("url", String.class)
                        .addField("type", Integer.TYPE)
                        .addField("pwd", String.class)
                        .addField("name", String.class)
                        .addField("thumbnail", String.class)
                        .addField("label", String.class)
                        .addField("description", String.class)
                        .addRealmListField("logs", NullChecks.requireNonNull(schema.get("WebCallLog")))
                        .addField("removed", Boolean.TYPE);

                ++oldVersion;
            }

            if(oldVersion == 37L) {
                NullChecks.requireNonNull(schema.get("WebCall"))
                        .addField("thumbnailLocal", String.class);

                ++oldVersion;
            }

            if(oldVersion == 38L) {
                // Each WebCall's new timestamp is taken from its last log, or is 0 when it has
                // none.
                NullChecks.requireNonNull(schema.get("WebCall"))
                        .addField("timestamp", Long.TYPE)
                        .transform(AppRealmMigration::fillWebCallTimestamp);
                ++oldVersion;

            }

            if(oldVersion == 39L) {
                ++oldVersion;
            }

            if(oldVersion == 40L) {
                ++oldVersion;
            }

            if(oldVersion == 41L) {
                // RecommendContact is keyed by uid and links to ServerFriend; its isNew flag is
                // the one ClearNewFlagTransaction clears.
                NullChecks.requireNonNull(schema.create("RecommendContact"))
                        .addField("uid", String.class, new FieldAttribute[] {FieldAttribute.PRIMARY_KEY})
                        .addField("avatarSmall", String.class)
                        .addField("uri", String.class)
                        .addField("senderName", String.class)
                        .addField("source", String.class)
                        .addField("mutualNumber", Integer.TYPE)
                        .addField("deleted", Boolean.TYPE)
                        .addField("name", String.class)
                        .addField("ignored", Boolean.TYPE)
                        .addField("createDate", Long.TYPE)
                        .addField("isNew", Boolean.TYPE)
                        .addField("friend", Integer.TYPE)
                        .addRealmObjectField("serverFriend", NullChecks.requireNonNull(schema.get("ServerFriend")));

                ++oldVersion;
            }

            if(oldVersion == 42L) {
                // Classifies existing recommendations as type 1, 2 or 3 through fillRecommendType.
                NullChecks.requireNonNull(schema.get("RecommendContact"))
                        .addField("type", Integer.TYPE)
                        .transform(AppRealmMigration::fillRecommendType);
                ++oldVersion;
            }

            if(oldVersion == 43L) {
                ++oldVersion;
            }

            // Unlike the other steps, this one deletes rows through a query on the DynamicRealm.
            // In like, * matches any run of characters, so a uid such as "9999_42" is kept.
            if(oldVersion == 44L) {
                // Delete entries with relation type 0 whose uid does not match "9999_*"
                realm.where("ServerFriend")
                        .equalTo("relationType", 0)
                        .beginGroup()
                        .not().like("uid", "9999_*")
                        .endGroup()
                        .findAll()
                        .deleteAllFromRealm();

                ++oldVersion;
            }

            if(oldVersion == 45L) {
                NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .transform(AppRealmMigration::restoreServerName);
                ++ oldVersion;
            }

            if(oldVersion == 46L) {
                NullChecks.requireNonNull(schema.get("RecommendContact"))
                        .removeField("ignored");
                ++oldVersion;
            }

            if(oldVersion == 47L) {
                // Keeps only the first number of the phones list in the new phone field and then
                // drops phones; extractFirstPhone must run before the removal because it reads
                // phones.
                NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .addField("phone", String.class)
                        .transform(AppRealmMigration::extractFirstPhone)
                        .removeField("phones");
                ++oldVersion;
            }

            if(oldVersion == 48L) {
                // Blanks cyvabexId values that UsernameValidator rejects.
                NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .transform(AppRealmMigration::clearInvalidCyvabexId);
                ++oldVersion;
            }

            if(oldVersion == 49L) {
                NullChecks.requireNonNull(schema.get("ServerFriend"))
                        .removeField("favorite")
                        .removeField("category")
                        .removeField("label");
                ++oldVersion;
            }

            // Reaching this check below newVersion means the chain has no block for some version.
            // The message names the version reached and the target, for example "Migration missing
            // from v50 to v51".
            if(oldVersion < newVersion) {
                throw new IllegalStateException(String.format(Locale.ENGLISH,
                        "Migration missing from v%d to v%d", oldVersion, newVersion));
            }
        }

        static void upperCaseSortKey(DynamicRealmObject obj) {
            // Null sort keys are left as they are; any other key is upper-cased, so "abc" becomes
            // "ABC".
            String sortKey = obj.getString("sortKey");
            if (sortKey != null) {
                obj.setString("sortKey", sortKey.toUpperCase());
            }
        }

        // Copies the fields of the last call log into the conversation itself
        static void copyLastCallLog(DynamicRealmObject obj) {
            // When a conversation has no linked call log, its new call columns are left untouched.
            DynamicRealmObject lastCallLog = obj.getObject("lastCallLog");
            if (lastCallLog != null) {
                obj.setString("callId", lastCallLog.getString("callId"));
                obj.setLong("timestamp", lastCallLog.getLong("timestamp"));
                obj.setBoolean("incoming", lastCallLog.getBoolean("incoming"));
                obj.setInt("state", lastCallLog.getInt("state"));
                obj.setInt("type", lastCallLog.getInt("type"));
                obj.setBoolean("read", lastCallLog.getBoolean("read"));
                obj.setLong("startTime", lastCallLog.getLong("startTime"));
                obj.setLong("endTime", lastCallLog.getLong("endTime"));
                obj.setInt("reason", lastCallLog.getInt("reason"));
                obj.setString("content", lastCallLog.getString("content"));
            }
        }

        // Joins the phone account ids into a comma separated list
        static void collectPhones(DynamicRealmObject obj) {
            // Only accounts whose type equals "phone" are kept, each followed by a comma. Ids
            // "111" and "222" give "111,222,", and a friend with no phone accounts gets an empty
            // string. relationType is set to 13 for each friend, with or without phones.
            RealmList<DynamicRealmObject> accountInfos = obj.getList("accountInfos");
            StringBuilder builder = new StringBuilder();
            for (DynamicRealmObject accountInfo : accountInfos) {
                String accountType = accountInfo.getString("accountType");
                String accountId = accountInfo.getString("accountId");
                if (TextUtils.equals(accountType, "phone")) {
                    builder.append(accountId).append(",");
                }
            }
            obj.setString("phones", builder.toString());
            obj.setInt("relationType", 13);
        }

        static void updateCallLogType(DynamicRealmObject obj) {
            // Only type 3 is rewritten, to 6; every other type is kept.
            if (obj.getInt("type") == 3) {
                obj.setInt("type", 6);
            }
        }

        static void fillMemberSortKey(DynamicRealmObject obj) {
            obj.setString("sortKey", ServerFriendStorage.toSortKey(obj.getString("name")));
        }

        static void copyServerRelationType(DynamicRealmObject obj) {
            // Copies the value rather than moving it: relationType keeps its value.
            obj.setInt("serverRelationType", obj.getInt("relationType"));
        }

        static void copyServerName(DynamicRealmObject obj) {
            obj.setString("serverName", obj.getString("name"));
        }

        static void resetUploaded(DynamicRealmObject obj) {
            obj.set("isUploaded", Boolean.valueOf(false));
        }

        static void fillWebCallTimestamp(DynamicRealmObject obj) {
            // last() is reached only after the emptiness check, since RealmList.last throws on an
            // empty list. A WebCall whose last log in list order has timestamp 250 gets 250, and
            // one without logs gets 0.
            DynamicRealmObject log = obj.getList("logs").isEmpty() ? null : obj.getList("logs").last();
            if (log != null) {
                obj.setLong("timestamp", log.getLong("timestamp"));
            } else {
                obj.setLong("timestamp", 0L);
            }
        }

        static void fillRecommendType(DynamicRealmObject obj) {
            String uri = obj.getString("uri");
            int mutualNumber = obj.getInt("mutualNumber");
            // A uri whose Mtc_UserGetIdType is 1 gives 1 whatever the mutual count. Otherwise 2 or
            // more mutual contacts gives 2 and fewer gives 3; for example, a null uri with
            // mutualNumber 5 gives 2.
            if (uri != null && MtcUser.Mtc_UserGetIdType(uri) == 1) {
                obj.setInt("type", 1);
            } else if (mutualNumber >= 2) {
                obj.setInt("type", 2);
            } else {
                obj.setInt("type", 3);
            }
        }

        static void restoreServerName(DynamicRealmObject obj) {
            if (obj.getInt("relationType") == 0) {
                String name = obj.getString("name");
                String serverName = obj.getString("serverName");
                if (!TextUtils.isEmpty(name) && !name.equals(serverName) && TextUtils.isEmpty(serverName)) {
                    obj.setString("name", serverName);
                }
            }
        }

        static void extractFirstPhone(DynamicRealmObject obj) {
            String phones = obj.getString("phones");
            // The empty check avoids splitting null. split drops trailing empty strings, so
            // "111,222," yields ["111", "222"] and phone becomes "111", while "," yields no parts
            // and phone stays unset.
            if (!TextUtils.isEmpty(phones)) {
                String[] parts = phones.split(",");
                if (parts.length != 0) {
                    obj.set("phone", (Object) parts[0]);
                }
            }
        }

        static void clearInvalidCyvabexId(DynamicRealmObject obj) {
            String cyvabexId = obj.getString("cyvabexId");
            // Null and empty ids are left alone. Only non-empty ids that UsernameValidator rejects
            // are changed, and they become the empty string, not null.
            if (!TextUtils.isEmpty(cyvabexId) && !UsernameValidator.getInstance().validate(cyvabexId)) {
                obj.setString("cyvabexId", "");
            }
        }

        /**
         * Every instance has the same hash and equals any non-null RealmMigration, so
         * configurations built with separate AppRealmMigration instances compare equal on their
         * migration.
         */
        @Override
        public final int hashCode() {
            return RealmMigration.class.hashCode();
        }

        @Override
        public final boolean equals(Object target) {
            return target != null && (this == target || target instanceof RealmMigration);
        }
    }
}
