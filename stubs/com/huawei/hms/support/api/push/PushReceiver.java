// Stand-in for Huawei HMS push, a service that is not served here (com.huawei.hms.support.api.push.PushReceiver): the callbacks a subclass
// overrides, called with the token or message of the intent the push service sends.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

public abstract class PushReceiver extends BroadcastReceiver {

    /** REGISTRATION carries the token in "device_token", RECEIVE a message in "msg_data" (bytes). */
    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] token = intent.getByteArrayExtra("device_token");
        String tokenText = token == null ? null : new String(token, StandardCharsets.UTF_8);
        if ("com.huawei.android.push.intent.REGISTRATION".equals(intent.getAction())) {
            onToken(context, tokenText);
        } else if ("com.huawei.android.push.intent.RECEIVE".equals(intent.getAction())) {
            onPushMsg(context, intent.getByteArrayExtra("msg_data"), tokenText);
        }
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, byte[] data, String belongId) {
    }
}
