/*
 * Static Realm helpers for call logs: the next log id, a check for a known server call id and a
 * count of outgoing calls. The last two open and close their own default Realm.
 */
package com.zenrimex.cyvabex.message;

import android.text.TextUtils;

import com.zenrimex.cyvabex.data2.RealmManager;

import io.realm.Realm;

public final class CallLogUtils {

    /**
     * The new id is the largest stored log id plus one, or 1 for an empty table; stored ids 3 and
     * 7 give 8. Since 0 is never returned, 0 can stand for "no log" in sessionIdToLogId.
     */
    public static int nextLogId(Realm realm) {
        Number id = realm.where(CallLog.class).max("logId");
        int newId;
        if (id == null) {
            newId = 0;
        } else {
            newId = id.intValue();
        }
        newId++;
        return newId;
    }

    public static boolean hasCallId(String callId) {
        boolean exist = false;
        // A null or empty id returns false without opening Realm.
        if (!TextUtils.isEmpty(callId)) {
            Realm realm = RealmManager.getDefaultRealm();
            try {
                CallLog callLog = realm.where(CallLog.class).equalTo("callId", callId).findFirst();
                if (callLog != null) {
                    exist = true;
                }
            } finally {
                realm.close();
            }
        }
        return exist;
    }

    public static int countOutgoingCalls() {
        Realm realm = RealmManager.getDefaultRealm();
        try {
            // Counts the logs that are not incoming and whose uid contains a minus or plus sign.
            return realm.where(CallLog.class)
                    .beginGroup()
                    .contains("uid", "-")
                    .or()
                    .contains("uid", "+")
                    .endGroup()
                    .equalTo("incoming", false).findAll().size();
        } finally {
            realm.close();
        }
    }
}
