/*
 * Sets ERROR_QUERY_ACCOUNT when an account query fails, taking the reason from the "info" JSON.
 * MtcUeReasonKey is used first, then MtcCliStatusCodeKey, so a payload with both keys reports the
 * reason key.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.json.JSONTokener;

final class QueryAccountFailReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        int statCode;
        try {
            String info = intent.getStringExtra("info");
            JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
            if (json.has("MtcUeReasonKey")) {
                statCode = json.getInt("MtcUeReasonKey");
            } else if (json.has("MtcCliStatusCodeKey")) {
                statCode = json.getInt("MtcCliStatusCodeKey");
            } else {
                // A payload with neither key, like unreadable JSON below, reports -1002.
                statCode = -1002;
            }
        } catch (Exception e) {
            e.printStackTrace();
            statCode = -1002;
        }

        DebugLog.info(TAG, "mtcUeCbQueryAccountFailed:" + statCode);
        LoginManager.setState(LoginManager.State.ERROR_QUERY_ACCOUNT, statCode);
    }
}
