/*
 * Turns a failed auth-code request notification into the ERROR_AUTH_CODE login state, reading the
 * reason code from the JSON carried in the "info" extra.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.json.JSONTokener;

final class AuthCodeFailReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        int statCode;
        try {
            String info = intent.getStringExtra("info");
            JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
            statCode = json.getInt("MtcUeReasonKey");
        } catch (Exception e) {
            e.printStackTrace();
            // A missing extra, JSON that is not an object, or an absent or non-integer reason key
            // all end up here and report -1004 instead.
            statCode = -1004;
        }

        DebugLog.info(TAG, "mtcUeCbRequestAuthCodeFailed:" + statCode);
        LoginManager.setState(LoginManager.State.ERROR_AUTH_CODE, statCode);
    }
}
