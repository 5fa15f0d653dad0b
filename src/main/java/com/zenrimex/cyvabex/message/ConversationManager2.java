package com.zenrimex.cyvabex.message;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcUser;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Keeps the calls list (CallConversation, one row per peer) in step with the call logs that
 * CallLogManager2 reports, as ConversationManager3 does for the message conversations.
 */
public final class ConversationManager2 {

    private static final CallLogManager2.CallLogListener callListener = new CallLogManager2.CallLogListener() {
        @Override
        public void onCallLogAdded(CallLog call) {
            onCallSaved(call, isUnseenMissedCall(call));
        }

        @Override
        public void onCallLogStarted(CallLog call) {
            onCallSaved(call, false);
        }

        @Override
        public void onCallLogStopped(CallLog call) {
            onCallSaved(call, isUnseenMissedCall(call));
        }

        @Override
        public void onCallLogEnded(CallLog call) {
        }

        // The callers of markCallsRead pass the uid first and the uri second, and so they arrive.
        @Override
        public void onCallRead(String uid, String uri) {
            RealmManager.executeTransaction(realm -> {
                CallConversation conversation = findConversation(realm, uid, uri);
                if (conversation != null) {
                    conversation.setUnreadCount(0);
                }
            });
        }

        @Override
        public void onCallLogCleared() {
            RealmManager.executeTransaction(realm -> {
                for (CallConversation conversation : realm.where(CallConversation.class).greaterThan("unreadCount", 0).findAll()) {
                    conversation.setUnreadCount(0);
                }
            });
        }
    };

    private ConversationManager2() {
    }

    public static void init() {
        CallLogManager2.getInstance().addListener(callListener);
    }

    /**
     * The total number of unseen missed calls.
     */
    public static int getUnreadCount(Realm realm) {
        Number count = realm.where(CallConversation.class).sum("unreadCount");
        return count == null ? 0 : count.intValue();
    }

    /**
     * Newest first.
     */
    public static RealmResults<CallConversation> queryConversations(Realm realm) {
        return realm.where(CallConversation.class).sort("timestamp", Sort.DESCENDING).findAll();
    }

    /**
     * The name shown for the row: the friend's or stored name, else the id in the uri, else the
     * uid. Never null.
     */
    public static CharSequence getConversationId(CallConversation conversation) {
        String name = conversation.getDisplayName();
        if (TextUtils.isEmpty(name) && conversation.getUri() != null) {
            name = MtcUser.Mtc_UserGetId(conversation.getUri());
        }
        if (TextUtils.isEmpty(name)) {
            name = conversation.getUid();
        }
        return name == null ? "" : name;
    }

    /** A missed call left unread counts as one more unseen call. */
    static boolean isUnseenMissedCall(CallLog call) {
        return call.isIncoming() && call.getState() == 3 && !call.isRead();
    }

    static CallConversation findConversation(Realm realm, String uid, String uri) {
        CallConversation conversation = null;
        if (!TextUtils.isEmpty(uid)) {
            conversation = realm.where(CallConversation.class).equalTo("uid", uid).findFirst();
        }
        if (conversation == null && !TextUtils.isEmpty(uri)) {
            conversation = realm.where(CallConversation.class).equalTo("uri", uri).findFirst();
        }
        return conversation;
    }

    static void onCallSaved(final CallLog call, final boolean unread) {
        RealmManager.executeTransaction(realm -> {
            CallConversation conversation = findConversation(realm, call.getUid(), call.getUri());
            if (conversation == null) {
                conversation = realm.copyToRealm(new CallConversation());
            }
            // An older log does not replace the row's newer call.
            if (conversation.getTime() <= call.getTimestamp()) {
                conversation.updateFromCall(call);
            }
            if (unread) {
                conversation.setUnreadCount(conversation.getUnreadCount() + 1);
            }
            if (!TextUtils.isEmpty(call.getUid())) {
                ServerFriend friend = realm.where(ServerFriend.class).equalTo("uid", call.getUid()).findFirst();
                conversation.setRelation(friend);
            }
        });
    }
}
