/*
 * Static helpers that write CallLog rows into a Realm supplied by the caller. Rows are found
 * either by messageId plus uid, or by the logId that addMessageIfAbsent assigns. Each helper wraps
 * its own work in executeTransaction or in begin/commit with cancel on any throwable. Only
 * addMessageIfAbsent also works when the caller already holds an open transaction, by joining it.
 */
package com.zenrimex.cyvabex.im;

import android.text.TextUtils;

import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.CallLogUtils;
import com.cyvabex.ui.DebugLog;

import io.realm.Realm;

public final class MessageStorage {
    /**
     * return null if message has been added or could not be copied to realm.
     */
    public static CallLog addMessageIfAbsent(Realm realm, CallLog message) {
        // The method writes logId into the caller's object before copying, so only unmanaged
        // objects are accepted.
        if (message.isManaged()) {
            throw new IllegalArgumentException("should use un-managed ServerFriend object");
        }
        
        // The duplicate check runs only when both ids are non-empty, so a log missing either id is
        // always inserted, even if an identical one exists.
        if (!TextUtils.isEmpty(message.getMessageId())
                && !TextUtils.isEmpty(message.getUid())
                && realm
                    .where(CallLog.class)
                    .equalTo("messageId", message.getMessageId())
                    .equalTo("uid", message.getUid())
                    .findFirst() != null) {
            DebugLog.info("MessageStorage", "addMessage not exist call log");
            return null;
        }
        
        // The new id is written into the passed object, so the caller can later find the stored
        // row by message.getLogId().
        message.setLogId(CallLogUtils.nextLogId(realm));

        // Inside the caller's transaction the copy joins it. Committing is left to the caller, and
        // a failure here goes back to the caller.
        if (realm.isInTransaction()) {
            return realm.copyToRealm(message);
        }

        try {
            realm.beginTransaction();
            CallLog ret = realm.copyToRealm(message);
            realm.commitTransaction();
            return ret;
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }

            DebugLog.info("MessageStorage", "addMessage copy to realm failed");
        }

        return null;
    }

    public static void saveMessage(Realm realm, CallLog message) {
        realm.executeTransaction(new CopyFriendTransaction(message));
    }

    /**
     * The row is found by logId rather than messageId, so this works before the row carries the
     * messageId it then writes. A row already at 104 is left unchanged; any other state becomes
     * 101.
     */
    static void markLogSent(Realm realm, final String messageId,
        final CallLog currentLog) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                CallLog callLog = realm.where(CallLog.class)
                    .equalTo("logId", currentLog.getLogId())
                    .findFirst();
                if (callLog != null && callLog.getState() != 104) {
                    callLog.setMessageId(messageId);
                    callLog.setState(101);
                }
            }
        });
    }

    public static void markMessageFailed(Realm realm, String messageId, String uid) {
        realm.executeTransaction(new MarkMessageFailedTransaction(messageId, uid));
    }

    /**
     * SetLogTimeTransaction also sets the state to 103, not just the timestamp.
     */
    public static void setLogTime(Realm realm, CallLog message, long time) {
        realm.executeTransaction(new SetLogTimeTransaction(message, time));
    }

    /**
     * Resets the timestamp to now and the state to 100. A missing row still commits an empty
     * transaction, and errors roll back and are not passed on.
     */
    public static void markPending(Realm realm, CallLog message) {
        realm.beginTransaction();
        try {
            CallLog callLog = realm
                .where(CallLog.class)
                .equalTo("logId", message.getLogId())
                .findFirst();
            if (callLog != null) {
                callLog.setTimestamp(System.currentTimeMillis());
                callLog.setState(100);
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Sets state 102 on the row with this logId, with the same rollback-and-swallow handling as
     * markPending.
     */
    public static void markFailed(Realm realm, CallLog message) {
        realm.beginTransaction();
        try {
            CallLog callLog = realm
                .where(CallLog.class)
                .equalTo("logId", message.getLogId())
                .findFirst();
            if (callLog != null) {
                callLog.setState(102);
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }
}
