/*
 * Boot manager that asks the user to enable auto-launch on Xiaomi devices and opens the Xiaomi
 * auto-launch settings screen.
 */
package com.zenrimex.cyvabex.conversation.boot;

import android.content.Context;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.autolaunch.XiaomiAutoLaunchIntents;
import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;

public final class XiaomiBootManager extends BaseBootManager {

    public XiaomiBootManager(Context context) {
        super(context);
    }

    @Override
    public final String getName() {
        return "XiaomiBootManager";
    }

    @Override
    public final String getMessage() {
        // The message always has two parts separated by a blank line: the auto-launch text, then
        // FCM support text on the default or pro-only channel, or Xiaomi push text on any other
        // channel.
        return context.getString(R.string.Enable_xiaomi_auto_launch_description, LoginManager.getAppLabel())
                + (JApplication.isDefaultChannel() || JApplication.isProOnlyChannel()
                ? "\n\n" + context.getString(R.string.fcm_supported_description, LoginManager.getAppLabel())
                : "\n\n" + context.getString(R.string.xiaomi_push_supported_description, LoginManager.getAppLabel()));
    }

    @Override
    public final void launchSettings() {
        try {
            // Any exception from startActivity is printed and swallowed.
            context.startActivity(XiaomiAutoLaunchIntents.create());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
