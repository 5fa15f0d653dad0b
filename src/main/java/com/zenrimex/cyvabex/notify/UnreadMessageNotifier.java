/*
 * Posts one notification per conversation, tagged with the conversation's uid under a shared id,
 * and keeps the set of posted uids so they can all be cancelled later. notifyUnreadMessage builds
 * three service intents that carry the log and the name: one to open the chat, one for an inline
 * reply and one for dismissal. It remembers the uid before posting. cancelUnreadMessage forgets
 * and cancels one uid, and cancelAllUnreadMessages runs it for every remembered uid.
 */
package com.zenrimex.cyvabex.notify;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import com.cyvabex.R;
import com.cyvabex.ui.CallDelegate;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.CallLogFormatter;

import java.util.HashSet;
import java.util.Set;

/**
 * One notification per conversation with unread messages, showing the latest one. Tapping it
 * opens the chat, its action answers inline, and dismissing it clears it through
 * MissedMessageService.
 */
public final class UnreadMessageNotifier {

    private static final int NOTIFY_ID = 1002;
    /**
     * Uids that have a posted notification; a static set shared by every caller, so every access
     * holds its monitor.
     */
    private static final Set<String> shown = new HashSet<>();

    private UnreadMessageNotifier() {
    }

    static void notifyUnreadMessage(CallLog log, String name) {
        Context context = NotificationManagerHelper.context();
        String uid = log.getUid();
        NotificationCompat.Builder builder = NotificationManagerHelper.newBuilder(context, name,
                CallLogFormatter.describeLastMessage(log));

        // Type 3 without reply text opens the chat; while a call is on screen it returns to the call.
        Intent open = NotificationManagerHelper.serviceIntent(context, CallDelegate.isCallActivityActive()
                ? "com.zenrimex.cyvabex.action.RETURN_TO_MESSAGE" : "com.zenrimex.cyvabex.action.REPLY", log, name);
        open.putExtra("type", 3);
        open.putExtra("fromMessage", true);
        builder.setContentIntent(NotificationManagerHelper.pendingService(context, 4, open, false));

        // The reply action sends type 3 as well, and the text typed into the notification travels
        // under key_text_reply, the key the receiving side must read it with.
        Intent reply = NotificationManagerHelper.serviceIntent(context, "com.zenrimex.cyvabex.action.REPLY", log, name);
        reply.putExtra("type", 3);
        reply.putExtra("fromMessage", true);
        RemoteInput input = new RemoteInput.Builder("key_text_reply").setLabel(context.getString(R.string.Message)).build();
        builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_call_message, context.getString(R.string.Message),
                NotificationManagerHelper.pendingService(context, 5, reply, true)).addRemoteInput(input).build());

        Intent delete = NotificationManagerHelper.serviceIntent(context, "com.zenrimex.cyvabex.action.DELETE", log, name);
        // Dismissal is marked with deleteType rather than type.
        delete.putExtra("deleteType", 3);
        builder.setDeleteIntent(NotificationManagerHelper.pendingService(context, 6, delete, false));

        synchronized (shown) {
            shown.add(uid);
        }
        // Tag uid with the fixed NOTIFY_ID: a second message in the same conversation replaces its
        // notification instead of adding another one.
        NotificationManagerCompat.from(context).notify(uid, NOTIFY_ID, builder.build());
    }

    public static void cancelUnreadMessage(String uid) {
        synchronized (shown) {
            shown.remove(uid);
        }
        NotificationManagerCompat.from(NotificationManagerHelper.context()).cancel(uid, NOTIFY_ID);
    }

    static void cancelAllUnreadMessages() {
        String[] uids;
        synchronized (shown) {
            // Copied under the lock because cancelUnreadMessage removes from the set; iterating
            // the set itself while removing from it would throw ConcurrentModificationException.
            uids = shown.toArray(new String[0]);
        }
        for (String uid : uids) {
            cancelUnreadMessage(uid);
        }
    }
}
