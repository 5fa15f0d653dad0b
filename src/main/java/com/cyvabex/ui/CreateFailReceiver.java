/*
 * Reports a failed account creation: it records an analytics event and sets ERROR_CREATE with the
 * reason code from the "info" JSON, or with -1003 when that cannot be read.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvabex.cloud.lemon.MtcUeDb;

import org.json.JSONObject;
import org.json.JSONTokener;

final class CreateFailReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        int statCode;
        try {
            String info = intent.getStringExtra("info");
            JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
            statCode = json.getInt("MtcUeReasonKey");
        } catch (Exception e) {
            e.printStackTrace();
            statCode = -1003;
        }
        // The event value is the id-type text with the code appended directly, so the fallback
        // gives a value ending in -1003.
        com.zenrimex.cyvabex.call2.UmengAnalytics.onEvent(LoginManager.context, "ue_create_failed", MtcUeDb.Mtc_UeDbGetIdTypeX() + statCode);
        LoginManager.setState(LoginManager.State.ERROR_CREATE, statCode);
    }
}
