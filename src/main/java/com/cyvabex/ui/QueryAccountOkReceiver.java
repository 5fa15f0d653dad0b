/*
 * Checks a successful account query: the reason code from the "info" JSON must be 0 or 1, and that
 * value is passed on with QUERY_ACCOUNT_OK. Any other value becomes ERROR_QUERY_ACCOUNT.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.json.JSONTokener;

final class QueryAccountOkReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        int statCode;
        try {
            String info = intent.getStringExtra("info");
            JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
            statCode = json.getInt("MtcUeReasonKey");
        } catch (Exception e) {
            e.printStackTrace();
            // A payload that cannot be read is still treated as a failed query, with -1006.
            statCode = -1006;
            DebugLog.info(TAG, "mtcUeCbQueryAccountFailed:" + statCode);
            LoginManager.setState(LoginManager.State.ERROR_QUERY_ACCOUNT, statCode);
            return;
        }

        if (statCode != 0
                && statCode != 1) {
            // Any other reason, for example 2, is replaced by -1007 before it is logged, so the
            // original value is lost.
            statCode = -1007;

            DebugLog.info(TAG, "mtcUeCbQueryAccountFailed:" + statCode);
            LoginManager.setState(LoginManager.State.ERROR_QUERY_ACCOUNT, statCode);
            return;
        }

        DebugLog.info(TAG, "mtcUeCbQueryAccountOk:" + statCode);
        LoginManager.setState(LoginManager.State.QUERY_ACCOUNT_OK, statCode);
    }
}
