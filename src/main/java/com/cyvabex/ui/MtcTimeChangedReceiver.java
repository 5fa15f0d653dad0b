/*
 * Handles system broadcasts while a weakly held listener is still reachable, and unregisters
 * itself from the delivering context once the listener is gone. On minute-tick broadcasts it reads
 * the current local time.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import java.lang.ref.WeakReference;

public class MtcTimeChangedReceiver extends BroadcastReceiver {

    public interface TimeChangedListener {
    }

    private WeakReference<TimeChangedListener> listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        TimeChangedListener listener = this.listener == null ? null : this.listener.get();
        if (listener == null) {
            try {
                // Any failure to unregister, for example when not registered, is ignored.
                context.unregisterReceiver(this);
            } catch (Exception ignore) {
            }
            return;
        }

        // Only the per-minute time-tick action leads to reading the clock.
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            Time t = new Time();
            t.setToNow();
            if (t.hour == 0 && t.minute != 0) {
            }
        }
    }
}
