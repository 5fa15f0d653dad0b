/*
 * Cancels the group call notification for one group, found by the group id as tag and the
 * notify_group_call integer as id; cancelling an absent notification does nothing.
 */
package com.zenrimex.cyvabex.group.meeting;

import android.app.NotificationManager;
import android.content.Context;

import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.R;

public final class GroupCallNotifications {

    public static void cancelNotification(String groupId) {
        NotificationManager nm = (NotificationManager) JApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        int notifyId = JApplication.instance.getResources().getInteger(R.integer.notify_group_call);
        nm.cancel(groupId, notifyId);
    }
}
