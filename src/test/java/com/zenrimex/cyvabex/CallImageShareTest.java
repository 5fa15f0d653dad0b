/*
 * Checks that a peer's image-share start and stop, sent as stream data on an answered call, open
 * and then close the call screen's avatarSelector.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenrimex.cyvabex.TestSession.answerBobsCall;
import static com.zenrimex.cyvabex.TestSession.settle;

import com.cyvabex.cloud.lemon.MtcTestPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallImageShareTest {

    /** The peer shares an image in a call, then closes it: the share opens here, then closes. */
    @Test
    public void peersImageShareOpensAndCloses() throws Exception {
        CallActivity call = answerBobsCall();
        // The key names the action and the value names the feature; stop below sends the same
        // value.
        MtcTestPeer.sendStreamData(call.callId2, "sync_start_key", "sync_image_share");
        settle();
        assertTrue(call.avatarSelector.isShowing());

        MtcTestPeer.sendStreamData(call.callId2, "sync_stop_key", "sync_image_share");
        settle();
        assertFalse(call.avatarSelector.isShowing());
    }
}
