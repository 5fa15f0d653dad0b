/*
 * Boot manager that asks the user to enable auto-launch on Huawei devices and opens the Huawei
 * auto-launch settings screen.
 */
package com.zenrimex.cyvabex.conversation.boot;

import android.content.Context;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.autolaunch.HuaweiAutoLaunchIntents;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;

public final class HuaweiBootManager extends BaseBootManager {

    public HuaweiBootManager(Context context) {
        super(context);
    }

    @Override
    public final String getName() {
        return "HuaweiBootManager";
    }

    @Override
    public final String getMessage() {
        final String desc;
        // API 26 is Android O, which gets its own description text; both versions are filled with
        // the app label.
        if (SdkVersion.isSdkAtLeast(26)) {
            desc = context.getString(R.string.Enable_huawei_auto_launch_description_format_O, LoginManager.getAppLabel());
        } else {
            desc = context.getString(R.string.Enable_huawei_auto_launch_description_format, LoginManager.getAppLabel());
        }
        // Unlike getSupportedSuffix, the other-channel case is not empty: it appends the Huawei
        // push support text in place of the FCM one.
        return desc + (JApplication.isDefaultChannel() || JApplication.isProOnlyChannel()
                ? "\n\n" + context.getString(R.string.fcm_supported_description, LoginManager.getAppLabel())
                : "\n\n" + context.getString(R.string.huawei_push_supported_description, LoginManager.getAppLabel()));
    }

    @Override
    public final void launchSettings() {
        // Any exception from startActivity, such as ActivityNotFoundException when the device has
        // no such screen, is only printed, so the caller gets no failure signal.
        try {
            context.startActivity(HuaweiAutoLaunchIntents.create());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
