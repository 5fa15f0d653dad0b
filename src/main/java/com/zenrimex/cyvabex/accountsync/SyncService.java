package com.zenrimex.cyvabex.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Define a sync service that direct the SyncFramework to use the sync adapter.
 * This must be a Service, and must provide the binder for the IBinder object.
 */
public class SyncService extends Service {
    /**
     * The adapter is static and shared by every instance of this service. LOCK ensures it is built
     * only once, even if onCreate runs more than once.
     */
    private static final Object LOCK = new Object();
    private static SyncAdapter syncAdapter = null;

    /**
     * Instantiate the sync adapter
     */
    @Override
    public void onCreate() {
        synchronized (LOCK) {
            if (syncAdapter == null) syncAdapter = new SyncAdapter(getApplicationContext());
        }
    }

    @Override
    public IBinder onBind(Intent ignored) {
        // Non-null because onCreate always runs before onBind.
        return syncAdapter.getSyncAdapterBinder();
    }
}
