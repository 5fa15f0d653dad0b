/*
 * Posts and cancels missed-call notifications, tagged with the peer's uid under one fixed id, so a
 * newer missed call from the same peer replaces the older one. The shown set records the posted
 * uids, under its own lock, so that cancelAllMissedCalls can reach each of them.
 */
package com.zenrimex.cyvabex.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.cyvabex.R;
import com.zenrimex.cyvabex.message.CallLog;

import java.util.HashSet;
import java.util.Set;

/**
 * One notification per peer with a missed call. Tapping it returns to the call or the calls tab,
 * its action calls back, and dismissing it clears it through MissedMessageService.
 */
public final class MissedCallNotifier {

    /**
     * Shared by every peer. Only the uid tag tells the notifications apart, so notify and cancel
     * must both pass the uid with this id.
     */
    private static final int NOTIFY_ID = 1001;
    private static final Set<String> shown = new HashSet<>();

    private MissedCallNotifier() {
    }

    static void notifyMissedCall(CallLog log, String name) {
        Context context = NotificationManagerHelper.context();
        String uid = log.getUid();
        NotificationCompat.Builder builder = NotificationManagerHelper.newBuilder(context, name,
                context.getString(R.string.Missed));

        Intent open = NotificationManagerHelper.serviceIntent(context, "com.zenrimex.cyvabex.action.RETURN_TO_CALL", log, name);
        // pendingService makes the request code uid.hashCode() * 8 + slot, so slots 0, 1 and 2
        // keep this peer's open, call-back and delete intents apart.
        builder.setContentIntent(NotificationManagerHelper.pendingService(context, 0, open, false));

        // Type 1 in the request calls back with video, type 2 with voice.
        Intent callBack = NotificationManagerHelper.serviceIntent(context, "com.zenrimex.cyvabex.action.REPLY", log, name);
        callBack.putExtra("type", log.getType() == 1 ? 1 : 2);
        callBack.putExtra("fromMessage", false);
        PendingIntent callBackIntent = NotificationManagerHelper.pendingService(context, 1, callBack, false);
        builder.addAction(R.drawable.ic_call_answer, context.getString(R.string.Call_back), callBackIntent);

        Intent delete = NotificationManagerHelper.serviceIntent(context, "com.zenrimex.cyvabex.action.DELETE", log, name);
        delete.putExtra("deleteType", 2);
        builder.setDeleteIntent(NotificationManagerHelper.pendingService(context, 2, delete, false));

        // The uid is recorded before posting, so a cancelAllMissedCalls that runs after this point
        // can cancel the notification.
        synchronized (shown) {
            shown.add(uid);
        }
        NotificationManagerCompat.from(context).notify(uid, NOTIFY_ID, builder.build());
    }

    public static void cancelMissedCall(String uid) {
        synchronized (shown) {
            shown.remove(uid);
        }
        NotificationManagerCompat.from(NotificationManagerHelper.context()).cancel(uid, NOTIFY_ID);
    }

    public static void cancelAllMissedCalls() {
        String[] uids;
        synchronized (shown) {
            // The uids are copied under the lock and cancelled afterwards, because
            // cancelMissedCall removes entries from the set, and removing while iterating over it
            // would throw ConcurrentModificationException.
            uids = shown.toArray(new String[0]);
        }
        for (String uid : uids) {
            cancelMissedCall(uid);
        }
    }
}
