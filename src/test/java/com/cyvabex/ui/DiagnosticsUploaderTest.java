/*
 * Counts MtcAcvCommitOkNotification local broadcasts while feeding two diagnostic requests into
 * MtcNotify two seconds apart. Advancing the main looper's clock shows the upload waits until
 * three quiet seconds follow the last request.
 */
package com.cyvabex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsUploaderTest {

    /** Log requests from the server within 3 s are sent as one archive, 3 s after the last. */
    @Test
    public void serverRequestsWithinThreeSecondsMakeOneUpload() throws Exception {
        final AtomicInteger uploads = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uploads.incrementAndGet();
            }
        }, new IntentFilter("MtcAcvCommitOkNotification"));
        // Invoked with a null target because notified is static; setAccessible is needed because
        // it is not public.
        Method notified = MtcNotify.class.getDeclaredMethod("notified", String.class, int.class, String.class);
        notified.setAccessible(true);

        notified.invoke(null, "MtcDiagRequestReceivedNotification", 0, "first");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        notified.invoke(null, "MtcDiagRequestReceivedNotification", 0, "second");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Four seconds have passed in all but only two since the second request. Any timer from
        // the first request that had not been pushed back would have fired at three.
        assertEquals(0, uploads.get());
        // This reaches three seconds after the second request; the idle that follows runs whatever
        // that timeout posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, uploads.get());
    }
}
