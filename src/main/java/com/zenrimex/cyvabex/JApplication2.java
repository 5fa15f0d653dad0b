/*
 * Ties the MiPush client to session and account events. When a session becomes ready, it fills the
 * shared static app id and reg id on MiPushConfigurator from string resources if they are unset,
 * then registers push. When the session closes, it unregisters, disables push and sets both fields
 * to null, so the next onSessionReady reloads them from resources. Network readiness clears shown
 * push notifications, and an account change sends a JSON push parameter object to MtcCli.
 */
package com.zenrimex.cyvabex;

import android.text.TextUtils;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.mipush.MiPushConfigurator;

import org.json.JSONObject;

/**
 * 负责 MiPush 启停的 Application 类。
 */
public class JApplication2 extends JApplication {

    @Override
    public final void onSessionReady() {
        DebugLog.info("MiPush", "start");
        LoginManager.isGuestAllowed();
        if (MiPushConfigurator.sAppId == null) {
            MiPushConfigurator.sAppId = getString(R.string.mipush_app_id);
        }
        if (MiPushConfigurator.sRegId == null) {
            MiPushConfigurator.sRegId = getString(R.string.mipush_app_key);
        }
        // Push is enabled and registered only when both values are non-empty; otherwise the
        // session starts without registering.
        if (!TextUtils.isEmpty(MiPushConfigurator.sAppId) && !TextUtils.isEmpty(MiPushConfigurator.sRegId)) {
            com.xiaomi.mipush.sdk.MiPushClient.enablePush(this);
            com.xiaomi.mipush.sdk.MiPushClient.registerPush(this, MiPushConfigurator.sAppId, MiPushConfigurator.sRegId);
        }
    }

    @Override
    public final void onSessionClosed() {
        DebugLog.info("MiPush", "stop");
        com.xiaomi.mipush.sdk.MiPushClient.unregisterPush(this);
        com.xiaomi.mipush.sdk.MiPushClient.disablePush(this);
        MiPushConfigurator.sAppId = null;
        MiPushConfigurator.sRegId = null;
    }

    @Override
    public final void onNetworkReady() {
        com.xiaomi.mipush.sdk.MiPushClient.clearNotification(this);
    }

    @Override
    public final void onAccountChanged() {
        JSONObject jo = new JSONObject();
        try {
            // Both keys are sent with empty string values.
            jo.put("Notify.MiPush.AppId", "");
            jo.put("Notify.MiPush.RegId", "");
        } catch (Exception e) {
            e.printStackTrace();
            // If building the JSON fails, nothing is sent to MtcCli.
            return;
        }
        String s = jo.toString();
        DebugLog.info("MiPush", s);
        MtcCli.Mtc_CliSetPushParm(s);
    }
}
