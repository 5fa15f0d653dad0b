// Stand-in for Huawei HMS push, a service that is not served here (com.huawei.hms.support.api.push.PushReceiver): the callbacks a subclass
// overrides; no token or message ever arrives.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, byte[] data, String belongId) {
    }
}
