/*
 * Boot manager for another Samsung variant: its message names the label of the
 * com.samsung.android.lool package, and launchSettings opens that variant's auto-launch screen.
 */
package com.zenrimex.cyvabex.conversation.boot;

import android.content.Context;

import com.zenrimex.cyvabex.autolaunch.SamsungV7AutoLaunchIntents;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;

public final class SamsungV7BootManager extends BaseBootManager {

    public SamsungV7BootManager(Context context) {
        super(context);
    }

    @Override
    public final String getName() {
        return "SamsungV7BootManager";
    }

    @Override
    public final String getMessage() {
        // Format arguments are that package's label, then this app's label; the base-class suffix
        // adds FCM text only on the default or pro-only channel.
        return context.getString(R.string.Enable_samsung_auto_launch_description_v7,
                ActionBarUtils.getPackageLabel(context, "com.samsung.android.lool"),
                LoginManager.getAppLabel()) + getSupportedSuffix();
    }

    @Override
    public final void launchSettings() {
        // A failure to open the screen is printed and swallowed.
        try {
            context.startActivity(SamsungV7AutoLaunchIntents.create());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
