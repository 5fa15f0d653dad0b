/*
 * Process-wide singleton that owns the app's sync Account and content authority, both read from
 * resources. initAccount subscribes it to EventBus and, for supported package names, creates the
 * account once and enables automatic and daily periodic sync. requestRefresh asks the system for
 * an immediate manual sync once ContactManager reports its initial sync done, and otherwise starts
 * that initial sync. Each SyncFinishedEvent calls requestRefresh again.
 */
package com.zenrimex.cyvabex.accountsync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.contact.SyncFinishedEvent;
import com.zenrimex.cyvabex.util.NullChecks;
import com.cyvabex.R;
import com.cyvabex.ui.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SyncManager {
    private final Context appContext;
    final Account account;
    public final String contentAuthority;

    private static SyncManager instance = null;

    /**
     * A null context falls back to JApplication.instance, and if that is also null the method
     * throws. The first successful call creates the instance, and the contexts of later calls are
     * ignored.
     */
    public static SyncManager getInstance(Context context) {
        if (context == null) {
            context = JApplication.instance;
        }
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        } else if (null == instance) {
            synchronized (SyncManager.class) {
                if (null == instance) {
                    instance = new SyncManager(context);
                }
            }
        }

        return instance;
    }

    private SyncManager(Context context) {
        // Holding the application context keeps the singleton from retaining an Activity or
        // Service.
        appContext = context.getApplicationContext();
        contentAuthority = appContext.getString(R.string.content_authority);
        account = new Account(appContext.getString(R.string.account_name),
                appContext.getString(R.string.account_type));
    }

    public final void initAccount() {
        // Unregistering first lets initAccount run more than once while keeping a single EventBus
        // registration.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        if (!isSupportedApp()) return;
        AccountManager accountManager = (AccountManager) NullChecks.requireNonNull(appContext.getSystemService(Context.ACCOUNT_SERVICE));
        try {
            // addAccountExplicitly returns false when the account already exists, so the sync
            // settings are applied only when it is first created.
            if (accountManager.addAccountExplicitly(account, null, null)) {
                ContentResolver.setIsSyncable(account, contentAuthority, 1);
                ContentResolver.setSyncAutomatically(account, contentAuthority, true);

                // Periodic sync takes seconds: 60*60*24 is 86400, one day.
                long syncInterval = 60 * 60 * 24;
                ContentResolver.addPeriodicSync(account, contentAuthority, new Bundle(), syncInterval);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isSupportedApp() {
        return "com.zenrimex.cyvabex".equals(appContext.getPackageName()) || "com.cyvabex.android.pro".equals(appContext.getPackageName());
    }

    public final void requestRefresh() {
        DebugLog.info("SyncManager", "triggerRefresh");
        if (ContactManager.isInitialSyncDone()) {
            // Cancels a pending or running sync so the expedited manual request below replaces it.
            ContentResolver.cancelSync(account, contentAuthority);
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, contentAuthority, settingsBundle);
        } else {
            ContactManager.startSync();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSyncDone(SyncFinishedEvent event) {
        requestRefresh();
    }
}
