/*
 * Delayed check that closes the call screen once no call is left and closing on idle was
 * requested.
 */
package com.zenrimex.cyvabex;

import com.cyvabex.cloud.lemon.MtcConstants;

final class HangupCheckRunnable implements Runnable {
    HangupCheckRunnable(CallActivity callActivity, boolean finishOnIdle) {
        this.callActivity = callActivity;
        this.finishOnIdle = finishOnIdle;
    }

    @Override
    public void run() {
        // All three must hold: no valid call id, call state 0 and the flag set at construction.
        // Otherwise the runnable does nothing.
        if (callActivity.callId2 == MtcConstants.INVALIDID &&
                callActivity.callState2 == 0 &&
                finishOnIdle) {
            callActivity.getIntentUri("ringTerm run");
            callActivity.finish();
        }
    }

    final CallActivity callActivity;

    final boolean finishOnIdle;
}
