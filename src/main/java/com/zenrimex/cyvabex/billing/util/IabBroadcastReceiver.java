package com.zenrimex.cyvabex.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that forwards every received broadcast to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * Final and set once. Null is allowed and makes the receiver do nothing.
     */
    private final Listener listener;

    /**
     * Notified whenever this receiver gets a broadcast.
     */
    public interface Listener {
        void notifyReceived();
    }

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    /**
     * The context and intent are ignored. Every broadcast gives the same callback.
     */
    @Override public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.notifyReceived();
        }
    }
}
