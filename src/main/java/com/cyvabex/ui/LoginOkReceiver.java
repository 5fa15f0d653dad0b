/*
 * On login success, cancels any pending relogin, sets LOGINED, and then pushes a stored unverified
 * phone, which only happens once the state is LOGINED.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LoginOkReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        DebugLog.info(TAG, "loginOk");

        LoginManager.cancelRelogin();

        LoginManager.setState(LoginManager.State.LOGINED, 0);

        LoginManager.syncPhoneVerification();
    }
}
