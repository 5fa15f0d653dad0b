/*
 * Tracks the wired-headset plug state from system headset-plug broadcasts and passes only real
 * changes to a weakly held listener. Once that listener has been collected or was never set, the
 * next broadcast makes the receiver unregister itself, so register, then setListener, must both
 * happen for it to stay useful.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

public class MtcHeadsetPlugReceiver extends BroadcastReceiver {

    public interface HeadsetPlugListener {
        public void onPlugStateChanged(boolean plugged);
    }

    /**
     * Held weakly so this receiver never keeps the listener alive on its own.
     */
    private WeakReference<HeadsetPlugListener> listener;
    /**
     * Starts false, so a first "unplugged" broadcast after registering is not reported, while a
     * first "plugged" one is.
     */
    public boolean plugged = false;

    public final void setListener(HeadsetPlugListener listener) {
        this.listener = listener == null ? null : new WeakReference<HeadsetPlugListener>(listener);
    }

    public final void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HeadsetPlugListener listener = this.listener == null ? null : this.listener.get();
        if (listener == null) {
            // Failure to unregister, for example when not registered with this context, is
            // ignored.
            try {
                context.unregisterReceiver(this);
            } catch (Exception ignore) {
            }
            return;
        }

        // 当前状态
        boolean isPlugged = intent.getIntExtra("state", 0) == 1;
        // 状态变换才去调用方法
        if (plugged != isPlugged) {
            plugged = isPlugged;
            listener.onPlugStateChanged(plugged);
        }
    }
}
