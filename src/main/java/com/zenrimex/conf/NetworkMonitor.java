/*
 * Watches connectivity changes through one shared monitor. start stores the current listener and
 * registers a single receiver on the application context, and each connectivity broadcast then
 * calls whichever listener was stored last. isNetworkAvailable is a separate one-off check that
 * needs no start.
 */
package com.zenrimex.conf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkMonitor {
    interface NetworkChangeListener {
        void onNetworkChanged();
    }

    NetworkChangeListener listener;

    private boolean registered;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (NetworkMonitor.this.listener != null) {
                NetworkMonitor.this.listener.onNetworkChanged();
            }
        }
    };

    /**
     * Each call replaces the listener but registers the receiver only on the first call, so
     * repeated starts do not add duplicate receivers.
     */
    final void start(Context context, NetworkChangeListener netChangeListener) {
        if (context == null) {
            throw new RuntimeException("Context should not be null!");
        }
        listener = netChangeListener;
        if (!registered) {
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            registered = true;
        }
    }

    static final class InstanceHolder {
        static final NetworkMonitor instance = new NetworkMonitor();
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network, info is null and the result is false.
        return info != null && info.isConnected();
    }
}
