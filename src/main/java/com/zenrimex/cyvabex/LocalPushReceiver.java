/*
 * Handles local push broadcasts: for the action "local_push_action" it disables local push through
 * LocalPushHelper with the application context, and it ignores other actions.
 */
package com.zenrimex.cyvabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.call2.LocalPushHelper;

/**
 * 本地消息推送广播接收 receiver
 */
public class LocalPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("local_push_action".equals(intent.getAction())) {
            LocalPushHelper.disableLocalPush(context.getApplicationContext());
        }
    }

}
