/*
 * Marks an auth-code request as accepted and moves the login state to AUTH_CODE_OK.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AuthCodeOkReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        DebugLog.info(TAG, "mtcUeCbRequestAuthCodeOk");
        // Clears any code left from a client auth-code response, since this success carries none.
        LoginManager.authCode = null;
        LoginManager.setState(LoginManager.State.AUTH_CODE_OK, 0);
    }
}
