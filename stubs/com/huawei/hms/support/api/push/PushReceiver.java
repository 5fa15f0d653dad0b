// Stand-in for Huawei HMS push, a service that is not served here (com.huawei.hms.support.api.push.PushReceiver): the callbacks a subclass
// overrides, called from the service's broadcasts (a token, a message) that the manifest's filter lets in.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

public abstract class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] token = intent.getByteArrayExtra("device_token");
        if ("com.huawei.android.push.intent.REGISTRATION".equals(intent.getAction()) && token != null) {
            onToken(context, new String(token, StandardCharsets.UTF_8));
        } else if ("com.huawei.android.push.intent.RECEIVE".equals(intent.getAction()) && intent.hasExtra("msg_data")) {
            onPushMsg(context, intent.getByteArrayExtra("msg_data"), token == null ? null : new String(token, StandardCharsets.UTF_8));
        }
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, byte[] data, String belongId) {
    }
}
