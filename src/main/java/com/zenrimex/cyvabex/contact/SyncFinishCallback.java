/*
 * Success callback for the asynchronous save transaction. It marks the current user's initial
 * contact sync as done, records that the additions side of SyncTask has finished, and lets the
 * task finish if removals are also done.
 */
package com.zenrimex.cyvabex.contact;

import android.preference.PreferenceManager;

import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.cloud.lemon.MtcUeDb;

import io.realm.Realm;

final class SyncFinishCallback implements Realm.Transaction.OnSuccess {

    private final SyncListener syncCallback;

    @Override
    public final void onSuccess() {
        SyncListener syncListener = syncCallback;
        // 设置联系人是否初始化过
        String key = "contact_synced_" + MtcUeDb.Mtc_UeDbGetUid();
        PreferenceManager.getDefaultSharedPreferences(JApplication.instance).edit().putBoolean(key, true).apply();
        syncListener.syncTask.noAdditions = true;
        syncListener.syncTask.finishSyncIfDone();
    }

    SyncFinishCallback(SyncListener syncListener) {
        syncCallback = syncListener;
    }
}
