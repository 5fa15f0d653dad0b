/*
 * Receives the server uid lookup result for one SyncTask run. On success it starts the save
 * transaction asynchronously with the new and unresolved contact lists and chains
 * SyncFinishCallback after it. On failure it marks additions done without saving anything, so the
 * sync can still end.
 */
package com.zenrimex.cyvabex.contact;

import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.friend.UidManager;
import com.cyvabex.ui.DebugLog;

import io.realm.Realm;

import java.util.List;
import java.util.Map;

final class SyncListener implements UidManager.FindUidListener {

    final SyncTask syncTask;
    final List newContacts;
    final List unresolved;

    @Override
    public final void onSuccess(Map<String, String> map) {
        DebugLog.info("ContactManager", "onFindUidSucceeded map: " + map);
        Realm realm = RealmManager.getDefaultRealm();
        try {
            // This Realm is closed right after scheduling, because the asynchronous transaction
            // runs on a background thread with its own Realm instance.
            realm.executeTransactionAsync(new ContactSaveTransaction(newContacts, map, unresolved),
                new SyncFinishCallback(this));
        } finally {
            realm.close();
        }
    }

    @Override
    public final void onFailure(int reason, Map<String, String> map) {
        DebugLog.info("ContactManager", "onFindUidFailed reason: " + reason + " map: " + map);
        syncTask.noAdditions = true;
        syncTask.finishSyncIfDone();
    }

    SyncListener(SyncTask task, List list, List list2) {
        syncTask = task;
        newContacts = list;
        unresolved = list2;
    }

}
