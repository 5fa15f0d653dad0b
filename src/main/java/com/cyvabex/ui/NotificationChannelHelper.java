/*
 * Sets up the app's two notification channels on Android 8.0 (API 26) and later, and tells callers
 * which channel and sound to use. Building an instance registers both channels at once through one
 * cached NotificationManager. The static getters need no instance. They switch on
 * JApplication.isActivityVisible(), which steers notifications to the silent channel while it
 * reports true.
 */
package com.cyvabex.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.util.SdkVersion;

public final class NotificationChannelHelper extends ContextWrapper {
    /**
     * Fetched on first use by getNotificationManager and reused after that; it stays null until
     * then.
     */
    private NotificationManager notificationManager;

    public static final String CHANNEL_ID = "com.zenrimex.cyvabex.default.v2";
    public static final String CHANNEL_ID_SILENT = "com.zenrimex.cyvabex.silent.v2";

    public static String getChannelId() {
        // Picks the silent channel while JApplication reports an activity visible, and the
        // sounding default channel otherwise.
        return JApplication.isActivityVisible() ? CHANNEL_ID_SILENT : CHANNEL_ID;
    }

    /**
     * The sound of a call notification: the device's ringtone.
     */
    public static Uri getCallSound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }

    public static int getNotificationFlags() {
        // Returns 0 while an activity is visible, otherwise -1, an int with every bit set.
        return JApplication.isActivityVisible() ? 0 : -1;
    }

    public NotificationChannelHelper(Context context) {
        super(context);
        // Runs channel setup on every construction; registering a channel id that already exists
        // is allowed by the platform and does not fail.
        createChannels();
    }

    public void createChannels() {
        // NotificationChannel exists only from API 26, so older devices skip all channel work.
        if (!SdkVersion.isSdkAtLeast(Build.VERSION_CODES.O)) {
            return;
        }

        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                "Default",
                NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.enableVibration(true);
        notificationChannel.setShowBadge(true);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // For an id that already exists, the platform keeps the sound, light and vibration
        // settings the channel already has, so edits to these calls don't reach channels already
        // on a device.
        getNotificationManager().createNotificationChannel(notificationChannel);

        NotificationChannel notificationChannelSilent = new NotificationChannel(CHANNEL_ID_SILENT,
                "Silent",
                NotificationManager.IMPORTANCE_HIGH);
        notificationChannelSilent.setShowBadge(true);
        // A null sound and null attributes make this channel play nothing; lights and vibration
        // are also left unset here, unlike on the default channel.
        notificationChannelSilent.setSound(null, null);
        notificationChannelSilent.setImportance(NotificationManager.IMPORTANCE_HIGH);
        notificationChannelSilent.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(notificationChannelSilent);

        // Removes channels under other ids; deleting an id that does not exist is allowed, so
        // repeating these calls on each construction works.
        getNotificationManager().deleteNotificationChannel("com.zenrimex.cyvabex.default");
        getNotificationManager().deleteNotificationChannel("com.zenrimex.cyvabex.silent");

        getNotificationManager().deleteNotificationChannel("com.zenrimex.cyvabex.missed_log");
        getNotificationManager().deleteNotificationChannel("com.zenrimex.cyvabex.call");
        getNotificationManager().deleteNotificationChannel("com.zenrimex.cyvabex.local_push");
        getNotificationManager().deleteNotificationChannel("com.zenrimex.cyvabex.suggested");
        getNotificationManager().deleteNotificationChannel("com.zenrimex.cyvabex.update");
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // The cast result is stored so later calls skip the system service lookup.
            notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
