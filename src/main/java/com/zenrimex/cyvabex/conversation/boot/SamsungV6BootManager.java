/*
 * Boot manager for one Samsung variant: its message names the label of the com.samsung.android.sm
 * package, and launchSettings opens that variant's auto-launch screen.
 */
package com.zenrimex.cyvabex.conversation.boot;

import android.content.Context;

import com.zenrimex.cyvabex.autolaunch.SamsungV6AutoLaunchIntents;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;

public final class SamsungV6BootManager extends BaseBootManager {

    public SamsungV6BootManager(Context context) {
        super(context);
    }

    @Override
    public final String getName() {
        return "SamsungV6BootManager";
    }

    @Override
    public final String getMessage() {
        // Format arguments are that package's label, then this app's label; the base-class suffix
        // adds FCM text only on the default or pro-only channel.
        return context.getString(R.string.Enable_samsung_auto_launch_description_v6,
                ActionBarUtils.getPackageLabel(context, "com.samsung.android.sm"),
                LoginManager.getAppLabel()) + getSupportedSuffix();
    }

    @Override
    public final void launchSettings() {
        // A failure to open the screen is printed and swallowed.
        try {
            context.startActivity(SamsungV6AutoLaunchIntents.create());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
