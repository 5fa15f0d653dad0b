/*
 * On a successful password fetch, resets the SMS and call auth-code counters and sets
 * FETCH_PASSWORD_OK.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FetchPasswordOkReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        DebugLog.info(TAG, "mtcUeCbFetchOk");
        // These counters become the purpose value in requestAuthCode, so the next request sends 0
        // again.
        LoginManager.callAuthCodeCount = 0;
        LoginManager.smsAuthCodeCount = 0;
        LoginManager.setState(LoginManager.State.FETCH_PASSWORD_OK, 0);
    }
}
