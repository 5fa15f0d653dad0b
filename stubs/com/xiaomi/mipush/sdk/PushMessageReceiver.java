// Stand-in for Xiaomi MiPush's receiver base class (com.xiaomi.mipush.sdk), a push service that
// is not served here: the callbacks a subclass overrides, called from the service's broadcasts
// (a command result, a pass-through message, an arrived or a clicked notification).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra("key_message");
        if (payload instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) payload);
        } else if (payload instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) payload;
            if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
                onNotificationMessageArrived(context, message);
            } else if (message.getPassThrough() == 1) {
                onReceivePassThroughMessage(context, message);
            } else if (message.isNotified()) {
                onNotificationMessageClicked(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
