/*
 * Handles Huawei push callbacks. A non-empty token is stored under key_hms_push_token and passed
 * to HmsPushManager.configurePushParams. An incoming push is recorded as an analytics event; when
 * a profile user is current, the push also wakes the client and may start call or network
 * handling.
 */
package com.zenrimex.cyvabex.hmspush;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zenrimex.cyvabex.EmptyActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MtcService;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.WakeLockManager;

public class HMSPushMessageReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        // Only whether a token arrived is logged, never the token itself.
        DebugLog.info("HMSPushMessageReceiver", "token:" + (TextUtils.isEmpty(token) ? "empty" : "received"));
        if (!TextUtils.isEmpty(token)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_hms_push_token", token).apply();
            HmsPushManager.configurePushParams(context, token);
        }
    }

    @Override
    public void onPushMsg(Context context, byte[] data, String belongId) {
        // A failure to decode the payload is only printed; processing of the push continues
        // regardless.
        try {
            String receiveMessage = new String(data, "UTF-8");
            DebugLog.info("HMSPushMessageReceiver", "onReceiveMessage:" + receiveMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UmengAnalytics.onEvent(context, "huaweipush_receive_msg", (String) null);
        // With no current user, the push leads to nothing beyond the log line and analytics event.
        if (MtcProf.Mtc_ProfGetCurUser() != null) {
            DebugLog.info("HMSPushMessageReceiver", "onPushMsg Mtc_CliCfgSetWaitMsBeforeSuspend 0");
            // The suspend wait is set to 0 before background mode, wake lock and MtcService start,
            // which all follow in this order.
            MtcCliCfg.Mtc_CliCfgSetWaitMsBeforeSuspend(0);
            JApplication.enterBackground();
            WakeLockManager.acquireWakeLock();
            ActionBarUtils.startService(context, MtcService.class, "HMSPushMessageReceiver");
            // Skipped while the call screen is active. Otherwise a passing network check calls
            // handleCallStateChange, and a failing one starts EmptyActivity instead.
            if (!CallDelegate.isCallActivityActive()) {
                if (LoginManager.checkNetwork()) {
                    JApplication.handleCallStateChange();
                } else {
                    EmptyActivity.start(context);
                }
            }
        }
    }
}
