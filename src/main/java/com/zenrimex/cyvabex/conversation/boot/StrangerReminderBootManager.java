/*
 * Boot manager for the stranger reminder: unlike the auto-launch managers it extends BootManager
 * directly, reports RESERVED_ID_2 as its type, and its button opens this app's PrivacyActivity.
 */
package com.zenrimex.cyvabex.conversation.boot;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.settings.PrivacyActivity;
import com.cyvabex.R;

public final class StrangerReminderBootManager extends BootManager {

    public StrangerReminderBootManager(Context context) {
        super(context);
    }

    @Override
    public final String getType() {
        return CallLog.RESERVED_ID_2;
    }

    @Override
    public final String getName() {
        // BootManagerFactory.findByName needs exactly this string, which, unlike the other
        // managers' names, has no BootManager suffix.
        return "StrangerReminder";
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.Tips);
    }

    @Override
    public final String getMessage() {
        return context.getString(R.string.Stranger_dialog_message);
    }

    @Override
    public final String getButtonText() {
        return context.getString(R.string.block_strangers_text);
    }

    @Override
    public final void launchSettings() {
        // Unlike the other managers, this call has no try/catch, so a failure to start the
        // activity reaches the caller.
        context.startActivity(new Intent(context, PrivacyActivity.class));
    }
}
