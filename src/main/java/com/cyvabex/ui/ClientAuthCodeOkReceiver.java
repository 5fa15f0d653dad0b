/*
 * Takes the code returned by a client auth-code request from the "info" JSON, stores it in
 * LoginManager.authCode for getAuthCode, and sets AUTH_CODE_OK; a payload that cannot be read is
 * reported as an auth-code failure instead.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.json.JSONTokener;

final class ClientAuthCodeOkReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        String code;
        try {
            String info = intent.getStringExtra("info");
            JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
            code = json.getString("MtcUeAuthCodeKey");
        } catch (Exception e) {
            e.printStackTrace();

            // -5 matches the code LoginManager posts when the client auth-code request itself
            // cannot be sent, so listeners see both failures the same way.
            int statCode = -5;
            DebugLog.info(TAG, "mtcUeCbRequestAuthCodeFailed:" + statCode);
            LoginManager.setState(LoginManager.State.ERROR_AUTH_CODE, statCode);
            return;
        }

        DebugLog.info(TAG, "mtcUeCbRequestAuthCodeOk");
        LoginManager.authCode = code;
        LoginManager.setState(LoginManager.State.AUTH_CODE_OK, 0);
    }
}
