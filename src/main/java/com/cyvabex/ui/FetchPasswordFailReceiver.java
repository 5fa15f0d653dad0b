/*
 * Maps a failed password fetch notification to ERROR_FETCH_PASSWORD, using the reason code from
 * the "info" JSON.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.json.JSONTokener;

final class FetchPasswordFailReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        int statCode;
        try {
            String info = intent.getStringExtra("info");
            JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
            statCode = json.getInt("MtcUeReasonKey");
        } catch (Exception e) {
            e.printStackTrace();
            // Unreadable info gives -1005, which stays distinct from the -6 that LoginManager
            // posts when the fetch call itself fails.
            statCode = -1005;
        }

        DebugLog.info(TAG, "mtcUeCbFetchFailed:" + statCode);
        LoginManager.setState(LoginManager.State.ERROR_FETCH_PASSWORD, statCode);
    }
}
