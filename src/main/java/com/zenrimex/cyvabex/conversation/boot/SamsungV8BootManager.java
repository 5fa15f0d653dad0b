/*
 * Boot manager for a third Samsung variant, keyed to the com.samsung.android.sm_cn package label,
 * with separate wording for Android O and later.
 */
package com.zenrimex.cyvabex.conversation.boot;

import android.content.Context;

import com.zenrimex.cyvabex.autolaunch.SamsungV8AutoLaunchIntents;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;

public final class SamsungV8BootManager extends BaseBootManager {

    public SamsungV8BootManager(Context context) {
        super(context);
    }

    @Override
    public final String getName() {
        return "SamsungV8BootManager";
    }

    @Override
    public final String getMessage() {
        // Both labels are looked up once because each format string takes each of them twice, in
        // the order label, label, app label, app label.
        final String appLabel = LoginManager.getAppLabel();
        final String label = ActionBarUtils.getPackageLabel(context, "com.samsung.android.sm_cn");
        final String desc;
        // API 26 and above, Android O onward, use the O-specific wording; older versions use the
        // plain one.
        if (SdkVersion.isSdkAtLeast(26)) {
            desc = context.getString(R.string.Enable_samsung_auto_launch_description_v8_O, label, label, appLabel, appLabel);
        } else {
            desc = context.getString(R.string.Enable_samsung_auto_launch_description_v8, label, label, appLabel, appLabel);
        }
        // The suffix is empty outside the default and pro-only channels.
        return desc + getSupportedSuffix();
    }

    @Override
    public final void launchSettings() {
        try {
            // A failure to open the screen is printed and swallowed.
            context.startActivity(SamsungV8AutoLaunchIntents.create());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
