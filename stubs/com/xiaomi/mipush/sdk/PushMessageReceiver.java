// Stand-in for Xiaomi MiPush's receiver base class (com.xiaomi.mipush.sdk), a push service that
// is not served here: the callbacks a subclass overrides, called with what the intents the push
// service sends carry.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * A command result comes in "key_command"; a message in "key_message": MESSAGE_ARRIVED for a
     * notification shown, RECEIVE_MESSAGE for a pass-through message or a notification tapped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("key_command");
        if (command != null) {
            onCommandResult(context, command);
        } else if (message == null) {
            return;
        } else if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (message.getPassThrough() == 1) {
            onReceivePassThroughMessage(context, message);
        } else {
            onNotificationMessageClicked(context, message);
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
