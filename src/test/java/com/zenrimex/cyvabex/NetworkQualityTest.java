/*
 * Answers Bob's call, has the peer report a bad network for that call, and checks both the screen
 * and the sampler. The timer text switches to "checking best connection", and after a second
 * networkMonitor records -3 as the worst state. Ending the call must leave no pending message 1 on
 * the monitor's handler.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.answerBobsCall;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.os.Looper;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkQualityTest {

    /** A bad network shows on the call screen and in the call's quality samples, until the call ends. */
    @Test
    public void badNetworkIsShownAndSampledDuringTheCall() throws Exception {
        // answerBobsCall returns a CallActivity with the call already connected.
        CallActivity call = answerBobsCall();
        TextView status = call.findViewById(R.id.call_timer);
        // The status is reported against callId2, the id the screen's monitor follows.
        MtcTestPeer.networkStatus(call.callId2, -3);
        settle();
        assertEquals(call.getString(R.string.Checking_best_connection), status.getText().toString());
        // One second of main-looper time lets the monitor take a sample.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-3, call.networkMonitor.worstNetworkState);

        call.findViewById(R.id.call_button_end).performClick();
        settle();
        // No pending message 1 after hang-up means sampling has stopped.
        assertFalse(call.networkMonitor.monitorHandler.hasMessages(1));
    }
}
