package com.zenrimex.cyvabex.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cyvabex.R;
import com.cyvabex.ui.NotificationChannelHelper;
import com.cyvabex.ui.ThemeManager;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.im.MissedMessageService;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;

import io.realm.Realm;

/**
 * Decides which stored logs become notifications: a missed incoming call still unread, or an
 * unread incoming message of a conversation that is not on screen. Both kinds are posted per peer
 * and answered by MissedMessageService's actions.
 */
public final class NotificationManagerHelper {

    /** The uid of the conversation shown on screen, or null. Its messages are not notified. */
    public static String currentUid;

    private NotificationManagerHelper() {
    }

    public static void clearAllNotifications() {
        MissedCallNotifier.cancelAllMissedCalls();
        UnreadMessageNotifier.cancelAllUnreadMessages();
    }

    public static void notifyForMessage(CallLog log) {
        Realm realm = RealmManager.getDefaultRealm();
        try {
            notifyForMessageWithRealm(realm, log);
        } finally {
            realm.close();
        }
    }

    /**
     * The realm is only read, to find the name shown for the log's conversation.
     */
    public static void notifyForMessageWithRealm(Realm realm, CallLog log) {
        if (log == null || !log.isIncoming() || log.isRead()) {
            return;
        }
        String name = ConversationManager3.getDisplayNameForMessage(realm, log);
        if (isCall(log)) {
            if (log.getState() == 3) {
                MissedCallNotifier.notifyMissedCall(log, name);
            }
        } else if (!android.text.TextUtils.equals(currentUid, log.getUid())) {
            UnreadMessageNotifier.notifyUnreadMessage(log, name);
        }
    }

    /** Call logs have type 0 (voice) or 1 (video). */
    static boolean isCall(CallLog log) {
        return log.getType() == 0 || log.getType() == 1;
    }

    static NotificationCompat.Builder newBuilder(Context context, String title, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelHelper.getChannelId());
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSmallIcon(R.drawable.ic_notify_icon_white);
        builder.setColor(ThemeManager.getPrimaryColor());
        builder.setWhen(System.currentTimeMillis());
        return builder;
    }

    /**
     * An intent for one of MissedMessageService's actions about the peer of the log.
     */
    static Intent serviceIntent(Context context, String action, CallLog log, String name) {
        Intent intent = new Intent(context, MissedMessageService.class);
        intent.setAction(action);
        intent.putExtra("uid", log.getUid());
        intent.putExtra("uri", log.getUri());
        intent.putExtra("name", name);
        intent.putExtra("call_log_type", log.getType());
        return intent;
    }

    /**
     * Each peer and action gets its own request code, so the extras of one notification never
     * replace another's. A mutable intent is needed where the system fills in a reply.
     */
    static PendingIntent pendingService(Context context, int action, Intent intent, boolean mutable) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31) {
            flags |= mutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE;
        } else if (Build.VERSION.SDK_INT >= 23 && !mutable) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        String uid = intent.getStringExtra("uid");
        int requestCode = (uid == null ? 0 : uid.hashCode()) * 8 + action;
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

    static Context context() {
        return JApplication.instance;
    }
}
