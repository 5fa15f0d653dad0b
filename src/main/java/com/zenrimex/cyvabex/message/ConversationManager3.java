package com.zenrimex.cyvabex.message;

import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.DebugLog;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Keeps the conversations in sync with the saved messages and server friends.
 */
public final class ConversationManager3 {

    /**
     * Shared realm used by the listeners. Every init closes the previous one and replaces it.
     */
    private static Realm realm;

    /**
     * Added, started and stopped call logs all lead to the same conversation update. Read, ended
     * and cleared events change nothing here.
     */
    private static CallLogManager2.CallLogListener messageListener = new CallLogManager2.CallLogListener() {
        @Override
        public final void onCallLogAdded(CallLog CallLog) {
            onMessageSaved(getRealm(), CallLog);
        }

        @Override
        public final void onCallRead(String id, String peers) {

        }

        @Override
        public final void onCallLogStarted(CallLog CallLog) {
            onMessageSaved(getRealm(), CallLog);
        }

        @Override
        public final void onCallLogEnded(CallLog CallLog) {

        }

        @Override
        public final void onCallLogStopped(CallLog CallLog) {
            onMessageSaved(getRealm(), CallLog);
        }

        @Override
        public final void onCallLogCleared() {

        }
    };

    private static ServerFriendManager.FriendChangeListener callRecordListener;
    static {
        callRecordListener = friend -> onServerFriendChanged(friend);
    }


    /**
     * Each call closes the old realm and calls addListener again for both listeners.
     */
    public static void init() {
        DebugLog.info("ConversationManager", "ConversationManager.init");
        if (realm != null) {
            realm.close();
        }
        realm = RealmManager.getDefaultRealm();
        // First add the main listener for message insert / update.
        CallLogManager2.getInstance().addListener(messageListener);
        ServerFriendManager.addListener(callRecordListener);
        // Then remove duplicated conversations.
        TaskRunner.run(new ConversationInitTask());
    }


    /**
     * Return the total unread count in all conversations.
     */
    public static int getUnreadCount(Realm realm) {
        // A null aggregate result is reported as 0.
        final Number count = ((OrderedRealmCollection) realm.where(Conversation.class).findAll()).sum("unreadCount");
        return count == null ? 0 : count.intValue();
    }

    /**
     * Return all conversations in specific order.
     */
    public static RealmResults<Conversation> queryConversations(Realm realm) {
        return realm.where(Conversation.class).findAllSorted("timestamp", Sort.DESCENDING);
    }


    /**
     * Return the visible conversations, newest first.
     */
    public static RealmResults<Conversation> queryVisibleConversations(Realm realm) {
        return realm.where(Conversation.class)
                .like("uid", "9999_*")
                .findAllSorted("timestamp", Sort.DESCENDING);
    }


    /**
     * Get the last message in the conversation,
     * then replace the one in the existed conversation.
     */
    public static void refreshLastMessageAsync(final Realm realm, final Conversation conversation) {
        // syncLastMessage receives the realm handed to the callback, not the outer one. The passed
        // conversation supplies only its uid and uri.
        realm.executeTransaction(transactionRealm -> syncLastMessage(transactionRealm, conversation));
    }

    /**
     * Find the related conversation in local database.
     */
    public static Conversation findConversationByMessage(Realm realm, CallLog message) {
        return findConversation(realm, message.r(), message.q());
    }

    /**
     * Returns the display name of the given conversation.
     */
    public static String getDisplayName(Conversation conversation) {
        // Never returns null. A null conversation gives "", uid 0_1 gets the system name, and
        // otherwise the friend or stored name is used, then the id from the uri, then "".
        final String uid;
        if (conversation == null) {
            uid = "";
        } else if ("0_1".equals(conversation.d())) {
            uid = JApplication.instance.getString(R.string.im_system_display_name);
        } else {
            uid = MtcUser.Mtc_UserGetId(conversation.c());
            final String name = conversation.getDisplayName();
            if (TextUtils.isEmpty(name)) {
                return uid != null ? uid : "";
            } else {
                return name;
            }
        }
        return uid;
    }

    /**
     * Get sender display name of the message.
     */
    public static String getDisplayNameForMessage(Realm realm, CallLog message) {
        final Conversation relatedContact = findConversationByMessage(realm, message);
        // Without a matching conversation, the name carried by the message is used.
        return relatedContact == null ? message.v() : getDisplayName(relatedContact);
    }


    /**
     * Return all messages belong to the conversation.
     */
    public static RealmResults<CallLog> queryMessages(Realm realm, Conversation conversation) {
        // Oldest first, the reverse of the conversation list.
        return realm.where(CallLog.class)
                .equalTo("uid", conversation.d())
                .or()
                .beginGroup()
                .isNotNull("uri")
                .isNotEmpty("uri")
                .equalTo("uri", conversation.c()).endGroup()
                .findAllSorted("timestamp", Sort.ASCENDING);
    }

    /**
     * Clear the unread count of the conversation.
     */
    public static void clearUnreadCount(final String uid, final String uri) {
        TaskRunner.run(new RealmTask(null) {
            @Override
            protected final void execute(Object arg) {
                // A missing conversation makes this a no-op. Any failure is caught here and not
                // rethrown.
                final Conversation conversation = findConversation(realm, uid, uri);
                if (conversation != null) {
                    realm.beginTransaction();
                    try {
                        conversation.a(0);
                        realm.commitTransaction();
                    } catch (Throwable t) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
            }
        });
    }

    /**
     * Both paths run updateConversation. The second passes it the realm given to the callback.
     */
    public static void onMessageSaved(Realm realm, final CallLog message) {
        if (realm.isInTransaction()) {
            updateConversation(realm, message);
        } else {
            realm.executeTransaction(transactionRealm -> updateConversation(transactionRealm, message));
        }
    }

    /**
     * Finds or creates the conversation. Message fields are copied only when the stored timestamp
     * is not newer: stored 100 with message 100 updates, stored 100 with message 90 does not.
     */
    private static void updateConversation(Realm realm, CallLog message) {
        // 创建或更新会话。
        final String uid = message.r();
        final String uri = message.q();
        Conversation conversation = findConversation(realm, uid, uri);
        if (conversation == null) {
            // A new conversation starts with only its uri set and timestamp 0.
            conversation = new Conversation();
            conversation.a(uri);
            // Later setters must go to the returned object, not the local one.
            conversation = realm.copyToRealm(conversation);
        }
        // Compare the timestamp to determine if the related conversation should be updated.
        final boolean shouldBeUpdated = conversation.h() <= message.l();
        // Update the most important fields at least.
        if (shouldBeUpdated) {
            conversation.updateFromMessage(message);
        }
        // Uid and name are applied even for older messages, so an out-of-order message can still
        // fill them in.
        if (!TextUtils.isEmpty(message.r())) {
            conversation.b(message.r());
        }

        if (!TextUtils.isEmpty(message.v())) {
            conversation.c(message.v());
        }

        // 未读 = 未读 + 新增。
        if (!message.p() && !message.b()) {
            // One is added per save that passes this check.
            conversation.a(conversation.f() + 1);
        }
        // The friend relation is refreshed on every save, old or new, using the conversation's
        // current uid and uri.
        final ServerFriend serverFriend = ServerFriendManager.getOrCreateRelation(realm,
                conversation.d(), conversation.c(), false, message.z(), null);
        conversation.a(serverFriend);
    }

    /**
     * Find the conversation by uid or uri.
     */
    public static Conversation findConversation(Realm realm, String uid, String uri) {
        // A non-empty uid takes precedence. The uri lookup runs only when no uid match exists.
        // Both empty gives null.
        Conversation conversation = null;
        if (!TextUtils.isEmpty(uid)) {
            conversation = realm.where(Conversation.class)
                    .equalTo("uid", uid)
                    .findFirst();
        }
        if (conversation == null && !TextUtils.isEmpty(uri)) {
            conversation = realm.where(Conversation.class)
                    .equalTo("uri", uri)
                    .isEmpty("uid")
                    .findFirst();
        }
        return conversation;
    }

    public static void syncLastMessage(final Realm realm, Conversation conversation) {
        // Without a uid, the last message is looked up by uri, otherwise by uid.
        final Conversation searched = findConversation(realm, conversation.d(),
                conversation.c());
        if (searched != null) {
            final CallLog last;
            if (TextUtils.isEmpty(searched.d())) {
                last = (CallLog) ((OrderedRealmCollection) realm.where(CallLog.class)
                        .equalTo("uri", searched.c())
                        .isEmpty("uid")
                        .findAllSorted("timestamp", Sort.DESCENDING))
                        .first((Object) null);
            } else {
                last = (CallLog) ((OrderedRealmCollection) realm.where(CallLog.class)
                        .equalTo("uid", searched.d())
                        .findAllSorted("timestamp", Sort.DESCENDING))
                        .first((Object) null);
            }

            // When no message is left, the conversation itself is deleted.
            if (last == null) {
                searched.deleteFromRealm();
            } else {
                searched.updateFromMessage(last);
            }
        }
    }

    static Realm getRealm() {
        // Lazily runs init, which also registers the listeners and starts the duplicate cleanup.
        if (realm == null) {
            init();
        }
        return realm;
    }

    private static void onServerFriendChanged(ServerFriend friend) {
        // Updates only when a relation exists and a matching conversation is found.
        final ServerFriend relation = ServerFriendManager.getOrCreateRelation(getRealm(),
                friend.j(), null, false, friend.getDisplayName(), friend.s());
        if (relation != null) {
            final Conversation conversation = findConversation(getRealm(), friend.j(), friend.getUri());
            if (conversation != null) {
                getRealm().executeTransaction(new CallUpdateTransaction(conversation, relation));
            }
        }
    }

}
