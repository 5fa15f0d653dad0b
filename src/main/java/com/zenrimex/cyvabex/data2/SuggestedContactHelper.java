/*
 * Handles suggested contacts and name-card messages on top of Realm. saveReceivedContact moves an
 * existing relation, found from the id in a uri, onto a new uid. It then either records a received
 * message for a friend or stores a suggested contact and posts a notification. sendContactMessage
 * stores an outgoing name-card CallLog and sends it, while sendMessage sends one that is already
 * built. In both, the send callbacks write state 101 on success or 102 on failure through separate
 * RealmTask instances run by TaskRunner.
 */
package com.zenrimex.cyvabex.data2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.zenrimex.cyvabex.AddFriendsActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.notify.NotificationManagerHelper;
import com.cyvabex.R;
import com.cyvabex.ui.NotificationChannelHelper;
import com.cyvabex.ui.ThemeManager;

import io.realm.Realm;

import java.util.Iterator;

public final class SuggestedContactHelper {
    /**
     * uid1 is treated as a uri and reduced to an id with UserIdHelper.getIdFromUri. This method
     * calls beginTransaction itself, so the realm must not already be in a transaction; such a
     * failure lands in the catch below. notify only controls the analytics event, not whether a
     * notification is shown.
     */
    public static void saveReceivedContact(Realm realm, String uid, String uid1, String displayName, long sendTime, boolean notify) {
        // Captured before any work, so a suggested contact's createDate is the time this call
        // started, not the time of the commit.
        long currentTimeMillis = System.currentTimeMillis();

        try {
            ServerFriend copy;
            // With an empty uid1, no old relation is looked up, and the relation comes from
            // getOrCreateRelation below.
            if (!TextUtils.isEmpty(uid1)) {
                String uid2 = UserIdHelper.getIdFromUri(uid1);
                ServerFriend oldRelation = realm.where(ServerFriend.class).equalTo("uid", uid2).findFirst();
                if (oldRelation != null) {
                    // Move the existing relation and its records over to the new uid
                    copy = oldRelation.copy();
                    copy.setUid(uid);
                    // The detached copy is taken before deleteFromRealm because a deleted managed
                    // object can no longer be read. copyToRealmOrUpdate then stores that copy
                    // under the new uid.
                    realm.beginTransaction();
                    oldRelation.deleteFromRealm();
                    ServerFriend managed = realm.copyToRealmOrUpdate(copy);
                    // Only the first Contact whose value is still the old id and whose uid is not
                    // already the new one gets relinked to the moved relation.
                    Contact contact = realm.where(Contact.class).equalTo("value", uid2).notEqualTo("uid", uid).findFirst();
                    if (contact != null) {
                        contact.setName(uid);
                        contact.setServerFriend(managed);
                    }

                    // Every CallLog and, in the loop below, every Conversation keyed on the old id
                    // moves to uid inside the same transaction. A failure before commit therefore
                    // rolls back the whole move through the catch block.
                    Iterator iterator = realm.where(CallLog.class).equalTo("uid", uid2).findAll().iterator();

                    CallLog callLog;
                    while (iterator.hasNext()) {
                        callLog = (CallLog) iterator.next();
                        callLog.setUid(uid);
                    }

                    Iterator iterator1 = realm.where(Conversation.class).equalTo("uid", uid2).findAll().iterator();

                    while (iterator1.hasNext()) {
                        Conversation conversation = (Conversation) iterator1.next();
                        conversation.setUid(uid);
                    }

                    realm.commitTransaction();
                } else {
                    copy = null;
                }
            } else {
                copy = null;
            }

            // Reached when uid1 is empty or no relation existed for its id. The result is detached
            // with copy(), so both paths leave an unmanaged object in copy.
            if (copy == null) {
                copy = ServerFriendManager.getOrCreateRelation(realm, uid, uid1, false, displayName, null);
                if (copy != null) {
                    copy = copy.copy();
                }
            }

            // A null relation counts as neither friend nor requested, which leads to the
            // suggested-contact branch using the raw uid and displayName.
            boolean isFriend = copy != null && copy.isFriend();
            boolean isRequested = copy != null && copy.isRequested();
            if (notify) {
                // Logged whenever notify is true, regardless of which branch follows.
                Analytics2.logEvent(JApplication.instance, "imReceived", new String[]{"type", "info.Registered", "from", "user"});
            }

            CallLog message;
            if (isFriend) {
                // For a friend, a received CallLog with RESERVED_ID_1 and type 11 is added under
                // the relation's uid and display name. A null result from addMessageIfAbsent skips
                // both the update and the notification.
                message = MessageStorage.addMessageIfAbsent(realm, CallLog.createReceivedCall(CallLog.RESERVED_ID_1, copy.getUid(), uid1, copy.getDisplayName(), 11, null, sendTime, copy.getUid(), copy.getDisplayName()));
                if (message != null) {
                    CallLog copy1 = message.copy();
                    MessageManager.updateMessage(realm, copy1);
                    NotificationManagerHelper.notifyForMessageWithRealm(realm, copy1);
                }
            } else if (!isRequested) {
                Person person = new Person();
                if (copy != null) {
                    person.uid = copy.getUid();
                    person.setUri(uid1);
                    person.displayName = copy.getDisplayName();
                    person.avatarSmall = copy.getThumbnailUrl();
                } else {
                    person.uid = uid;
                    person.setUri(uid1);
                    person.displayName = displayName;
                    person.avatarSmall = null;
                }
                // addOrUpdateContact writes inside the caller's transaction, so it is bracketed by
                // begin and commit here. The source "from_new_contact" feeds its isNew rules.
                realm.beginTransaction();
                SuggestedContactStore.addOrUpdateContact(realm, person, "from_new_contact", currentTimeMillis);
                // Posted before realm.commitTransaction(); an exception later still leaves this notification
                // shown.
                showSuggestedContactsNotification(uid, person.displayName);
                realm.commitTransaction();
            }
        } catch (Throwable throwable2) {
            throwable2.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * person is the contact being shared and is serialized with MtcUserManager.contactToJson into
     * the payload. person1 is the recipient whose uid, uri and displayName address the outgoing
     * type 5 CallLog.
     */
    public static void sendContactMessage(Person person, Person person1) {
        final CallLog message = CallLog.createOutgoingCall(person1.uid, person1.uri, person1.displayName, 5, MtcUserManager.contactToJson(person));
        // message is final so the anonymous tasks and callbacks below can capture it. Each
        // RealmTask is constructed with it and casts item back to CallLog.
        TaskRunner.run(new RealmTask(message) {
            @Override
            protected final void execute(Object item) {
                CallLog callLog = (CallLog) item;
                MessageStorage.addMessageIfAbsent(realm, callLog);
                MessageManager.updateMessage(realm, callLog);
            }
        });
        // A result code of 105 skips sending entirely, leaving the stored message with no 101 or
        // 102 state update.
        if (message.getResultCode() != 105) {
            MtcUserManager.sendNameCard(message, new MtcUserManager.InfoSendCallback() {
                @Override
                public final void onSent() {
                    TaskRunner.run(new RealmTask(message) {
                        @Override
                        protected final void execute(Object item) {
                            CallLog callLog = (CallLog) item;
                            realm.beginTransaction();

                            try {
                                // updateState writes the state to the stored row by log id, and
                                // setState mirrors it on the in-memory callLog so onMessageSaved
                                // sees 101. All three steps share one transaction, which is
                                // cancelled as a whole if any of them throws.
                                CallLog.updateState(realm, callLog.getLogId(), 101);
                                callLog.setState(101);
                                ConversationManager3.onMessageSaved(realm, callLog);
                                realm.commitTransaction();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                            }

                        }
                    });
                }

                // Does nothing on start, unlike sendMessage, which marks the message pending at
                // this point.
                @Override
                public final void onStart2() {
                }

                @Override
                public final void onFailed() {
                    TaskRunner.run(new RealmTask(message) {
                        @Override
                        protected final void execute(Object item) {
                            CallLog callLog = (CallLog) item;
                            realm.beginTransaction();

                            try {
                                // Same sequence as onSent, but with state 102 for a failed send.
                                CallLog.updateState(realm, callLog.getLogId(), 102);
                                callLog.setState(102);
                                ConversationManager3.onMessageSaved(realm, callLog);
                                realm.commitTransaction();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                            }

                        }
                    });
                }

                @Override
                public final void onFinish() {
                }
            });
        }
    }


    /**
     * Unlike sendContactMessage, this stores nothing before sending and always calls sendNameCard.
     * The callbacks move the message to pending, then to 101 or 102.
     */
    public static void sendMessage(final CallLog pendingMessage) {
        MtcUserManager.sendNameCard(pendingMessage, new MtcUserManager.InfoSendCallback() {
            @Override
            public final void onStart2() {
                // Flags the message pending in the realm through MessageStorage.markPending before
                // any send result arrives.
                TaskRunner.run(new RealmTask(pendingMessage) {
                    @Override
                    protected final void execute(Object item) {
                        CallLog callLog = (CallLog) item;
                        MessageStorage.markPending(realm, callLog);
                    }
                });
            }

            @Override
            public final void onSent() {
                TaskRunner.run(new RealmTask(pendingMessage) {
                    @Override
                    protected final void execute(Object item) {
                        CallLog callLog = (CallLog) item;
                        // Same single-transaction pattern as in sendContactMessage: the stored row
                        // and the in-memory object both get 101, then onMessageSaved runs, and any
                        // throw cancels all of it.
                        realm.beginTransaction();

                        try {
                            CallLog.updateState(realm, callLog.getLogId(), 101);
                            callLog.setState(101);
                            ConversationManager3.onMessageSaved(realm, callLog);
                            realm.commitTransaction();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }

                    }
                });
            }

            @Override
            public final void onFailed() {
                TaskRunner.run(new RealmTask(pendingMessage) {
                    @Override
                    protected final void execute(Object item) {
                        CallLog callLog = (CallLog) item;
                        realm.beginTransaction();

                        try {
                            // The failure path writes 102 the same way.
                            CallLog.updateState(realm, callLog.getLogId(), 102);
                            callLog.setState(102);
                            ConversationManager3.onMessageSaved(realm, callLog);
                            realm.commitTransaction();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }

                    }
                });
            }

            @Override
            public final void onFinish() {
            }
        });
    }

    /**
     * NotificationManager.cancel(int) acts on a notification posted with this id and a null tag.
     */
    public static void cancelNotification(int id) {
        final NotificationManager nm = (NotificationManager) JApplication.instance.getSystemService("notification");
        nm.cancel(id);
    }

    /**
     * Keeps one notification per uid. notify is tagged with uid under id 100, so a second call for
     * the same uid replaces the earlier notification instead of adding one.
     */
    public static void showSuggestedContactsNotification(String uid, String realName) {
        Context context = JApplication.instance;
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.Suggested_contacts_notification_content, new Object[]{realName}));
        builder.setSmallIcon(R.drawable.ic_notify_icon_white);
        builder.setColor(ThemeManager.getPrimaryColor());
        builder.setAutoCancel(true);
        Intent startIntent = new Intent(context, AddFriendsActivity.class);
        startIntent.putExtra("open_from_notification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share one
        // PendingIntent, with its extras refreshed by each call. Each one opens AddFriendsActivity
        // with open_from_notification set to true.
        PendingIntent startPendingIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(startPendingIntent);
        // The channel from NotificationChannelHelper is set because Android 8 and later require a
        // channel to post a notification.
        builder.setChannelId(NotificationChannelHelper.getChannelId());
        builder.setPriority(1);
        builder.setDefaults(-1);
        notificationManagerCompat.notify(uid, 100, builder.build());
        // Logged after notify on every call, whatever the uid.
        Analytics2.logEvent(context, "joinedCyvaBexNotification", new String[]{"from", "suggestedFriendsContacts"});
    }
}
