/*
 * Checks how MtcNotify routes a notification: through reflection it calls the private notified
 * method with a registered cookie, with 0, and with that cookie after removal, and records what
 * reached the callback and a local broadcast receiver.
 */
package com.cyvabex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MtcNotifyTest {

    /** The SDK's notification goes to the callback of its cookie, or, with no cookie, out as a local broadcast. */
    @Test
    public void cookieGoesToItsCallbackElseToABroadcast() throws Exception {
        // Both paths append to one list, so the final string also checks their order.
        final List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add("broadcast " + intent.getStringExtra(MtcNotify.INFO));
            }
        }, new IntentFilter("MtcUeGetPropertiesOkNotification"));
        MtcNotify.NotifyCallback callback = new MtcNotify.NotifyCallback() {
            @Override
            public void onNotify(String id, int cookie, String info) {
                got.add("callback " + info);
            }
        };
        int cookie = MtcNotify.addCallback(callback);

        // notified is private, so it is looked up and opened with setAccessible, then invoked
        // statically with a null target.
        Method notified = MtcNotify.class.getDeclaredMethod("notified", String.class, int.class, String.class);
        notified.setAccessible(true);
        notified.invoke(null, "MtcUeGetPropertiesOkNotification", cookie, "a");
        notified.invoke(null, "MtcUeGetPropertiesOkNotification", 0, "b");
        MtcNotify.removeCallback(cookie, callback);
        // After removal this cookie reaches neither the callback nor the broadcast, since the
        // expected list holds only two entries.
        notified.invoke(null, "MtcUeGetPropertiesOkNotification", cookie, "c");

        assertEquals("[callback a, broadcast b]", got.toString());
        assertNull(MtcNotify.getCallback(cookie));
    }
}
