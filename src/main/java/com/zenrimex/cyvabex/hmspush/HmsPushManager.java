/*
 * Connects to Huawei Mobile Services push and registers the resulting token with the cloud client.
 * start builds one shared HuaweiApiClient and connects it; onConnected then calls getToken, whose
 * result goes to TokenResultCallback. configurePushParams, called with tokens from
 * HMSPushMessageReceiver.onToken, builds the push parameter JSON and passes it to MtcCli. stop
 * creates DeleteTokenThread before clearing client, because that thread copies client when it is
 * constructed.
 */
package com.zenrimex.cyvabex.hmspush;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.im.MessageManager;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;

import org.json.JSONObject;

public final class HmsPushManager {

    /**
     * Read from resources on first start and reset by stop, so the next start reads it again.
     */
    private static String appId;

    /**
     * Package-visible so DeleteTokenThread can read it; null before start and after stop.
     */
    static HuaweiApiClient client;

    public static boolean start(Context context) {
        DebugLog.info("HMSPush", "start");
        boolean success = false;
        LoginManager.isGuestAllowed();
        if (appId == null) {
            appId = context.getString(R.string.hmspush_app_id);
        }
        if (!TextUtils.isEmpty(appId)) {
            if (isHmsAvailable(context)) {
                // An existing client is reused, but connect() is called on every start.
                if (client == null) {
                    client = new HuaweiApiClient.Builder(context)
                            .addApi(HuaweiPush.PUSH_API)
                            .addConnectionCallbacks(connectionCallbacks)
                            .addOnConnectionFailedListener(connectionFailedListener)
                            .build();
                }
                client.connect();
                // true means a connection was requested and HMS was available, not that the client
                // is connected.
                success = true;
            } else {
                DebugLog.info("HMSPush", "NO HMS Push");
            }
        }
        return success;
    }

    public static void stop(Context context) {
        DebugLog.info("HMSPush", "stop");
        // The token is deleted only when the client is connected. The thread must be created
        // before client is set to null below, or it would copy null and delete nothing.
        if (isConnected()) {
            new DeleteTokenThread(context).start();
        }
        client = null;
        appId = null;
    }

    public static boolean isHmsAvailable(Context context) {
        boolean available = true;
        HuaweiApiAvailability instance = HuaweiApiAvailability.getInstance();
        int resultCode = instance.isHuaweiMobileServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            UmengAnalytics.onEvent(context, "no_hms_push", String.valueOf(resultCode));
            available = false;
            // Any result other than SUCCESS makes this return false and logs the code. A
            // resolution dialog with request code 1001 is shown only for user-resolvable codes
            // other than 1, and only when context is an Activity.
            if (instance.isUserResolvableError(resultCode) && resultCode != 1) {
                if (context instanceof Activity) {
                    instance.resolveError((Activity) context, resultCode, 1001);
                }
            }
        }
        return available;
    }

    private static boolean isConnected() {
        return client != null && client.isConnected();
    }

    private static HuaweiApiClient.ConnectionCallbacks connectionCallbacks = new HuaweiApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected() {
            // If the client reports it is not connected, connect is retried; otherwise the token
            // is requested.
            if (!isConnected()) {
                if (client != null) {
                    client.connect();
                }
            } else {
                getToken();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // A suspended connection is reconnected at once while a client exists.
            if (client != null) {
                client.connect();
            }
        }
    };

    private static HuaweiApiClient.OnConnectionFailedListener connectionFailedListener = new HuaweiApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }
    };

    private static void getToken() {
        // client is used without a null check; the only caller is onConnected, after isConnected()
        // was true.
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
        tokenResult.setResultCallback(new TokenResultCallback());
    }

    public static void configurePushParams(Context context, String pushToken) {
        // When not logged in, nothing is built or sent.
        if (!LoginManager.isLoggedIn()) {
            return;
        }
        // A "to" field holding the account id, spliced into every payload template below. The
        // ${...} placeholders are passed through as literal text.
        String toJson = "\"to\":\"" + MtcUeDb.Mtc_UeDbGetAccountId() + "\"";
        JSONObject pushParams = new JSONObject();
        try {
            pushParams.put("Notify.HMSPush.AppId", context.getString(R.string.hmspush_app_id));
            pushParams.put("Notify.HMSPush.Token", pushToken);
            pushParams.put("Notify.HMSPush.Invite.Payload", "{\"calltype\":\"${MediaType}\",\"caller\":\"${Caller}\",\"callid\":\"${CallId}\"," + toJson + ",\"resend\":\"${ResendIndex}\"}");
            pushParams.put("Notify.HMSPush.Invite.Expiration", "1209600");
            pushParams.put("Notify.HMSPush.Invite.ResendCount", "10");
            pushParams.put("Notify.HMSPush.Invite.ResendTimeout", "10");
            pushParams.put("Notify.HMSPush.Invite.PassThrough", "1");

            pushParams.put("Notify.HMSPush.Message.Text.Payload", "{\"sender\":\"${Sender}\",\"text\":\"${Text}\"," + toJson + ",\"resend\":\"${ResendIndex}\"}");
            pushParams.put("Notify.HMSPush.Message.Text.Expiration", "1209600");
            pushParams.put("Notify.HMSPush.Message.Text.ResendCount", "5");
            pushParams.put("Notify.HMSPush.Message.Text.ResendTimeout", "20");
            pushParams.put("Notify.HMSPush.Message.Text.PassThrough", "1");
            // Each message type T adds five keys, such as Notify.HMSPush.Message.Info.T.Payload
            // and Notify.HMSPush.Message.Info.T.ResendCount.
            for (String messageType : MessageManager.messageTypes) {
                String key = "Notify.HMSPush.Message.Info." + messageType;
                pushParams.put(key + ".Payload", "{\"sender\":\"${Sender}\", "  + toJson + ",\"resend\":\"${ResendIndex}\"}");
                pushParams.put(key + ".Expiration", "1209600");
                pushParams.put(key + ".ResendCount", "5");
                pushParams.put(key + ".ResendTimeout", "20");
                pushParams.put(key + ".PassThrough", "1");
            }

            pushParams.put("Notify.HMSPush.Group.Update.Payload", "{\"command\":\"Group.Update\"," + toJson + ",\"resend\":\"${ResendIndex}\"}");
            pushParams.put("Notify.HMSPush.Group.Update.Expiration", "1209600");
            pushParams.put("Notify.HMSPush.Group.Update.ResendCount", "1");
            pushParams.put("Notify.HMSPush.Group.Update.ResendTimeout", "20");
            pushParams.put("Notify.HMSPush.Group.Update.PassThrough", "1");
            for (String messageType : MessageManager.systemTypes) {
                String key = "Notify.HMSPush.Message.System.Info." + messageType;
                pushParams.put(key + ".Payload", "{\"sender\":\"${Sender}\", "  + toJson + ",\"resend\":\"${ResendIndex}\"}");
                pushParams.put(key + ".Expiration", "1209600");
                pushParams.put(key + ".ResendCount", "5");
                pushParams.put(key + ".ResendTimeout", "20");
                pushParams.put(key + ".PassThrough", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        MtcCli.Mtc_CliSetPushParm(pushParams.toString());
        // onAccountChanged runs only when ActionBarUtils.isActive() returns false.
        if (!ActionBarUtils.isActive()) {
            JApplication.instance.onAccountChanged();
        }
    }
}
