/*
 * Base for the auto-launch boot managers: it fixes the type, title and button text for every
 * subclass, so each subclass supplies only its name, message and settings launch.
 */
package com.zenrimex.cyvabex.conversation.boot;

import android.content.Context;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.message.CallLog;
import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;

public abstract class BaseBootManager extends BootManager {

    BaseBootManager(Context context) {
        super(context);
    }

    @Override
    public final String getType() {
        return CallLog.RESERVED_ID_3;
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.Tips);
    }

    @Override
    public final String getButtonText() {
        return context.getString(R.string.Set);
    }

    /**
     * On any channel other than the default or pro-only one this returns an empty string; on those
     * two it returns a blank line plus the FCM support text, so a message "A" becomes "A", then
     * two line breaks, then that text.
     */
    final String getSupportedSuffix() {
        return !JApplication.isDefaultChannel() && !JApplication.isProOnlyChannel()
                ? ""
                : "\n\n" + context.getString(R.string.fcm_supported_description, LoginManager.getAppLabel());
    }
}
