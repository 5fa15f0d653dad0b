/*
 * Converts a login failure notification into LOGIN_FAILED, or into LOGIN_REFRESH for status codes
 * 57612 and 57603, using MtcCliStatusCodeKey from the "info" JSON.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.json.JSONTokener;

final class LoginFailReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        int statCode;
        try {
            String info = intent.getStringExtra("info");
            JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
            statCode = json.getInt("MtcCliStatusCodeKey");
        } catch (Exception e) {
            e.printStackTrace();
            // Unreadable info reports -1001, which takes the LOGIN_FAILED branch, one of the two
            // states from which a scheduled relogin retries.
            statCode = -1001;
        }

        DebugLog.info(TAG, "loginFailed:" + statCode);
        LoginManager.setState(statCode == 57612
                || statCode == 57603
                ? LoginManager.State.LOGIN_REFRESH
                : LoginManager.State.LOGIN_FAILED, statCode);
    }
}
