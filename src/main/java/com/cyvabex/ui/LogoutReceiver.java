/*
 * Completes a user-started logout: returns the state to READY and clears the remembered user,
 * which also removes the auto-login preference.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LogoutReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        DebugLog.info(TAG, "logouted active");
        LoginManager.setState(LoginManager.State.READY, 0);
        LoginManager.setLoginedUser((String) null);
    }
}
