/*
 * Handles MiPush callbacks. Pass-through messages, and notifications that are not
 * DingNotification, clear shown notifications and post a shared runnable to LoginManager.handler.
 * That runnable acts only when a current user exists: it passes 0 to
 * Mtc_CliCfgSetWaitMsBeforeSuspend, enters background, takes a wake lock and starts MtcService.
 * Then, if no call screen is active, it handles the call state, or opens EmptyActivity when the
 * network check fails. Clicking a DingNotification opens the main screen on tab 2. A successful
 * register command binds the account and calls MiPushConfigurator.
 */
package com.zenrimex.cyvabex.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.EmptyActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.MtcService;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.WakeLockManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushMessageReceiver";

    /**
     * A single shared instance; each post queues another run on the handler's thread, so two quick
     * messages run it twice.
     */
    private static Runnable sMiPushRunnable = new Runnable() {

        @Override
        public final void run() {
            // With no current user profile, the whole run is skipped.
            if (MtcProf.Mtc_ProfGetCurUser() != null) {
                log("sMiPushRunnable Mtc_CliCfgSetWaitMsBeforeSuspend " + 0);
                MtcCliCfg.Mtc_CliCfgSetWaitMsBeforeSuspend(0);

                JApplication.enterBackground();
                WakeLockManager.acquireWakeLock();

                ActionBarUtils.startService(JApplication.instance, MtcService.class, "MiPushMessageReceiver");

                // If the call screen is already showing, the service is started but no call
                // handling follows.
                if (!CallDelegate.isCallActivityActive()) {
                    if (LoginManager.checkNetwork()) {
                        JApplication.handleCallStateChange();
                    } else {
                        EmptyActivity.start(JApplication.instance);
                    }
                }
            }
        }
    };

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        log("onReceiveMessage:" + message.toString());
        UmengAnalytics.onEvent(context, "mipush_receive_msg", (String) null);
        MiPushClient.clearNotification(JApplication.instance);
        LoginManager.handler.post(sMiPushRunnable);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        log("onNotificationMessageArrived:" + message.toString());

        // A plain substring test on the raw content; Ding notifications stay visible and trigger
        // no wake-up.
        if (!message.getContent().contains("DingNotification")) {
            MiPushClient.clearNotification(JApplication.instance);
            LoginManager.handler.post(sMiPushRunnable);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        log("onNotificationMessageClicked:" + message.toString());
        // 仅钉钉消息处理
        if (message.getContent().contains("DingNotification")) {
            try {
                JSONObject object = new JSONObject(message.getContent());
                // The substring check only filters; parsing confirms the type field exactly.
                // Content that is not valid JSON is logged and ignored.
                if (TextUtils.equals(object.optString("type"), "DingNotification")) {
                    MainActivity.startWithTab(context, 2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        log("onCommandResult:" + commandMessage.toString());
        // Only the register command is handled, and only with result code 0.
        if ("register".equals(commandMessage.getCommand())) {
            long resultCode = commandMessage.getResultCode();
            if (resultCode == 0) {
                List<String> list = commandMessage.getCommandArguments();
                String regId = null;
                // 获取RegId
                if (list != null && list.size() > 0) {
                    // The regId is taken from the first command argument; an empty or missing list
                    // leaves it null and nothing further happens.
                    regId = list.get(0);
                }
                if (!TextUtils.isEmpty(regId)) {
                    String accountId = MtcUeDb.Mtc_UeDbGetAccountId();
                    // The account is bound only when non-empty, but configure still runs with the
                    // regId either way.
                    if (!TextUtils.isEmpty(accountId)) {
                        MiPushClient.setUserAccount(context, accountId, null);
                    }
                    // 配置MiPush
                    MiPushConfigurator.configure(context, regId);
                }
            }
        }
    }

    private static void log(String log) {
        DebugLog.info(TAG, log);
    }
}
