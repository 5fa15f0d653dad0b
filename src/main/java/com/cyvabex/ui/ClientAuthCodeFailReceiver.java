/*
 * Handles a failed client auth-code request exactly like the ordinary auth-code failure, setting
 * ERROR_AUTH_CODE with the reason code from the "info" JSON.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.json.JSONTokener;

final class ClientAuthCodeFailReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        int statCode;
        try {
            String info = intent.getStringExtra("info");
            JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
            statCode = json.getInt("MtcUeReasonKey");
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable or incomplete payload reports -1004, the same fallback the ordinary
            // auth-code failure uses.
            statCode = -1004;
        }

        DebugLog.info(TAG, "mtcUeCbRequestAuthCodeFailed:" + statCode);
        LoginManager.setState(LoginManager.State.ERROR_AUTH_CODE, statCode);
    }
}
