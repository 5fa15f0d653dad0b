package com.zenrimex.cyvabex.hmspush;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.cyvabex.ui.DebugLog;

/**
 * Takes HmsPushManager.client when it is created, because stop() clears it right after. With a
 * null client or no stored token, nothing is deleted. Exceptions are only logged.
 */
final class DeleteTokenThread extends Thread {

    final Context context;
    final HuaweiApiClient client = HmsPushManager.client;

    DeleteTokenThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String token = PreferenceManager.getDefaultSharedPreferences(context).getString("key_hms_push_token", null);
            if (!TextUtils.isEmpty(token) && client != null) {
                HuaweiPush.HuaweiPushApi.deleteToken(client, token);
            }
        } catch (Exception e) {
            DebugLog.info("HMSPush", "delete token exception, " + e.toString());
        }
    }
}
