/*
 * Routes named notifications from the client library. Known call, diagnostics and client-active
 * ids go to fixed handlers. Any other id with a positive cookie goes to the callback registered
 * under that cookie. The rest become synchronous local broadcasts whose action is the id and whose
 * "info" extra holds the payload. All state is static and shared, with cookies handed out by
 * addCallback and released by removeCallback.
 */
package com.cyvabex.ui;

import android.content.Intent;
import android.util.SparseArray;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.cyvabex.cloud.lemon.MtcCliCfg;

public class MtcNotify {
    public interface NotifyCallback {
        public void onNotify(String id, int cookie, String info);
    }

    public static final String INFO = "info";

    /**
     * Last cookie handed out; it starts at 0 and is pre-incremented, so issued cookies start at 1.
     */
    static int sCookieKey;
    static android.support.v4.content.LocalBroadcastManager sBroadcastManager;

    /**
     * Maps each issued cookie to its callback.
     */
    static SparseArray<NotifyCallback> sCallbacks = new SparseArray<NotifyCallback>();

    public static int addCallback(NotifyCallback callback) {
        final int key = getAvailableCookie();
        sCallbacks.append(key, callback);
        return key;
    }

    /**
     * The cookie is narrowed to int, and the entry is removed only if the stored callback equals
     * the given one; a null callback throws. If this was the latest cookie the counter steps back,
     * e.g. after issuing 1..3, removing 3 lets the next addCallback return 3 again.
     */
    public static void removeCallback(long cookie, NotifyCallback callback) {
        int key = (int) cookie;
        NotifyCallback end = getCallback(key);
        if (callback.equals(end)) {
            sCallbacks.remove(key);
        }
        if (sCookieKey == key) {
            sCookieKey--;
        }
    }

    /**
     * Pre-increments until a key has no callback, e.g. counter 2 with 3 and 4 taken returns 5. A
     * caught index error is logged and the counter at that point is returned.
     */
    static int getAvailableCookie() {
        try {
            while (sCallbacks.get(++sCookieKey) != null);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return sCookieKey;
    }

    static NotifyCallback getCallback(int key) {
        return sCallbacks.get(key);
    }

    // Dispatches a notification from the client library by its name
    private static int notified(String id, int cookie, String info) {
        // Stays 0 for every id except a diagnostics request, which returns the upload result.
        int retv = 0;
        DebugLog.info("MtcNotify", id + cookie + info);
        // Before handing the call on, suspension delay is set to 0 and a wake lock is taken; an
        // analytics event is also logged when the call arrives before login.
        if ("MtcCallIncomingNotification".equals(id)) {
            DebugLog.info("MtcNotify", "notified Mtc_CliCfgSetWaitMsBeforeSuspend 0");
            MtcCliCfg.Mtc_CliCfgSetWaitMsBeforeSuspend(0);
            WakeLockManager.acquireWakeLock();
            CallDelegate.onIncomingCall(info);
            if (!LoginManager.isLoggedIn()) {
                Analytics2.logEvent(LoginManager.context, "callIncomingBeforeLogined", new String[0]);
            }
        } else if ("MtcCallOutgoingNotification".equals(id)) {
            CallDelegate.onCallOutgoing(info);
        } else if ("MtcCallAlertedNotification".equals(id)) {
            CallDelegate.onCallAlert(info);
        } else if ("MtcCallConnectingNotification".equals(id)) {
            CallDelegate.onCallConnecting(info);
        } else if ("MtcCallTalkingNotification".equals(id)) {
            CallDelegate.onCallTalking(info);
        } else if ("MtcCallTermedNotification".equals(id)) {
            CallDelegate.onCallTerminated(info);
        } else if ("MtcCallDidTermNotification".equals(id)) {
            CallDelegate.onCallStatus(info);
        } else if ("MtcCallNetworkStatusChangedNotification".equals(id)) {
            CallDelegate.onCallNetworkStatusChanged(info);
        } else if ("MtcCallInfoReceivedNotification".equals(id)) {
            CallDelegate.onCallMessageReceived(info);
        } else if ("MtcCallVideoReceiveStatusChangedNotification".equals(id)) {
            CallDelegate.onCallVideoStatusReceived(info);
        } else if ("MtcCallVideoSendAdviceChangedNotification".equals(id)) {
            CallDelegate.onCallSendAdviceReceived(info);
        } else if ("MtcCallStreamDataReceivedNotification".equals(id)) {
            CallDelegate.onCallDataReceived(info);
        } else if ("MtcCallStreamFileReceivedNotification".equals(id)) {
            CallDelegate.onCallFileReceived(info);
        } else if ("MtcCallAddVideoRequestNotification".equals(id)) {
            CallDelegate.onAddVideoRequest(info);
        } else if ("MtcCallAddVideoOkNotification".equals(id)) {
            CallDelegate.onAddVideoOk(info);
        } else if ("MtcCallAddVideoFaieldNotification".equals(id)) {
            CallDelegate.onVideoRemoved(info);
        } else if ("MtcCallRmvVideoOkNotification".equals(id)) {
            CallDelegate.onVideoRemoved(info);
        } else if ("MtcCallMissedNotification".equals(id)) {
            CallDelegate.fetchMissedCall(info);
        } else if ("MtcDiagRequestReceivedNotification".equals(id)) {
            retv = DiagnosticsUploader.uploadLog(info);
        } else if ("MtcCliActiveNotification".equals(id)) {
            DebugLog.info("MtcNotify", "notified Mtc_CliCfgSetWaitMsBeforeSuspend 0");
            MtcCliCfg.Mtc_CliCfgSetWaitMsBeforeSuspend(0);
            JApplication.enterBackground();
            WakeLockManager.acquireWakeLock();
        } else if (cookie > 0) {
            NotifyCallback callback = getCallback(cookie);
            if (callback != null)
                callback.onNotify(id, cookie, info);
        } else {
            // Otherwise broadcast the notification locally
            final Intent intent = new Intent(id);
            intent.putExtra(INFO, info);
            // Created lazily from LoginManager.context on the first broadcast.
            if (sBroadcastManager == null) {
                sBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(LoginManager.context);
            }
            sBroadcastManager.sendBroadcastSync(intent);
        }
        return retv;
    }
}
