/*
 * Sends paired start and stop messages over a call's data stream, so the peer learns when an
 * overlay opens or closes.
 */
package com.zenrimex.cyvabex.call;

import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.ui.DebugLog;

/**
 * 通过通话数据流通知对方layer的开始与结束
 */
public final class LayerSyncManager {

    /**
     * The value says which overlay started, such as "sync_image_share" or the flappy game's value;
     * it may be null.
     */
    public static void syncStart(final int sessionId, final String syncValue) {
        MtcCall.Mtc_CallSendStreamData(sessionId, true, "sync_start_key", syncValue);
        DebugLog.info("LayerSyncManager", "sync start: " + sessionId + ", value=" + syncValue);
    }

    /**
     * The value passed here should match the one sent at start, so the peer can pair the two
     * messages.
     */
    public static void syncStop(final int sessionId, final String syncValue) {
        MtcCall.Mtc_CallSendStreamData(sessionId, true, "sync_stop_key", syncValue);
        DebugLog.info("LayerSyncManager", "sync stop: " + sessionId + ", value=" + syncValue);
    }
}
