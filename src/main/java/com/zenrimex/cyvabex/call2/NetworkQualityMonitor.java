/*
 * Samples a call's audio network state once a second, keeping a running total, a sample count and
 * the lowest value seen. Each sampleNetworkState call queues a delayed message whose handling
 * calls it again, so a single call starts a repeating loop. callId starts invalid and is read on
 * every sample, so it should hold the call before sampling begins.
 */
package com.zenrimex.cyvabex.call2;

import android.os.Handler;
import android.os.Message;

import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConstants;

import java.lang.ref.WeakReference;

public final class NetworkQualityMonitor {
    // Lowest audio network state sampled so far
    public int worstNetworkState = 2;
    public NetworkMonitorHandler monitorHandler = new NetworkMonitorHandler(this);
    public int callId = MtcConstants.INVALIDID;
    public float totalNetworkState = 0;
    public int sampleCount = 0;

    /**
     * Rounds the mean up and clamps it to -3..2: a total of -7 over 3 samples is -2.33, which
     * ceils to -2, while a mean of 2.1 ceils to 3 and is clamped to 2. With no samples it returns
     * 0.
     */
    public final int getAverageNetworkState() {
        if (this.sampleCount == 0) {
            return 0;
        }
        int average = (int) Math.ceil(this.totalNetworkState / ((float) this.sampleCount));
        if (average > 2) {
            return 2;
        }
        if (average >= -3) {
            return average;
        }
        return -3;
    }

    public final void sampleNetworkState() {
        int networkState = MtcCall.Mtc_CallGetAudioNetSta(this.callId);
        this.totalNetworkState += (float) networkState;
        this.sampleCount++;
        if (this.worstNetworkState > networkState) {
            this.worstNetworkState = networkState;
        }
        // What 1 means is the handler's business; here it maps back to this method. Each sample
        // queues one follow-up, so calling this again while a loop runs starts a second loop
        // alongside it.
        this.monitorHandler.sendEmptyMessageDelayed(1, 1000);
    }

    public static final class NetworkMonitorHandler extends Handler {
        /**
         * Weak so that queued messages do not keep the monitor alive; once it is collected,
         * handleMessage does nothing and the loop ends.
         */
        private final WeakReference<NetworkQualityMonitor> owner;

        NetworkMonitorHandler(NetworkQualityMonitor monitor) {
            this.owner = new WeakReference<>(monitor);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            NetworkQualityMonitor monitor = this.owner.get();
            if (monitor != null) {
                switch (msg.what) {
                    case 1:
                        monitor.sampleNetworkState();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
