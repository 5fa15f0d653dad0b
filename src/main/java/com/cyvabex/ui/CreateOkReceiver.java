/*
 * On successful account creation, records an analytics event, zeroes both auth-code request
 * counters so the next request starts again from purpose 0, and sets CREATE_OK.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvabex.cloud.lemon.MtcUeDb;

final class CreateOkReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        com.zenrimex.cyvabex.call2.UmengAnalytics.onEvent(LoginManager.context, "ue_create_ok", MtcUeDb.Mtc_UeDbGetIdTypeX());
        LoginManager.callAuthCodeCount = 0;
        LoginManager.smsAuthCodeCount = 0;
        int statCode = 0;
        LoginManager.setState(LoginManager.State.CREATE_OK, statCode);
    }
}
