/*
 * Cancels, through the application-wide NotificationManager, the notification whose id comes from
 * a resource integer. cancel(int) matches only a notification that was posted without a tag.
 */
package com.zenrimex.cyvabex.group.meeting;

import android.app.NotificationManager;
import android.content.Context;

import com.cyvabex.R;
import com.zenrimex.cyvabex.JApplication;

public final class CallNotificationHelper {

    public static void cancelNotification() {
        NotificationManager notifyManager = (NotificationManager) JApplication.instance
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int id = JApplication.instance.getResources().getInteger(R.integer.notify_web_call);
        notifyManager.cancel(id);
    }

}
