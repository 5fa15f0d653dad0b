/*
 * A started, unbound service that records itself in a static field while alive. Each time it is
 * started, it may show an ongoing foreground notification whose text reflects the current login
 * state, but only if the "settings_resident_notification" preference is on. onStartCommand leads
 * to showResidentNotificationIfEnabled, which calls startForegroundNotification. That method maps
 * the LoginManager state to a string, makes sure the notification channel exists, builds the
 * notification and hands it to startForeground.
 */
package com.zenrimex.cyvabex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;

public class MtcService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a service instance
     * exists and other code can reach it through this field.
     */
    public static MtcService instance = null;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passing true removes the notification along with the foreground status before the static
        // reference is dropped.
        stopForeground(true);
        instance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be driven through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showResidentNotificationIfEnabled();
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, and the intent it receives is not read here.
        return START_STICKY;
    }

    public final void showResidentNotificationIfEnabled() {
        // The default is false, so if the preference was never stored nothing is shown and the
        // service stays in the background.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_resident_notification", false)) {
            startForegroundNotification();
        }
    }

    /**
     * Example: state 16 gives Connected, and state 7 with network type -2 gives
     * Network_unavailable. A state not listed in the switch, such as 0 or 1, keeps the Slogan
     * text.
     */
    public final void startForegroundNotification() {
        int state = LoginManager.getState();
        int statusStringId = R.string.Slogan;

        switch (state) {
            case 16:
                statusStringId = R.string.Connected;
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 11:
            case 12:
            case 14:
                statusStringId = R.string.Connecting;
                break;
            case 4:
            case 7:
            case 10:
            case 13:
            case 15:
            case 18:
                // -2: no network available
                if (LoginManager.getNetworkType() == -2) {
                    statusStringId = R.string.Network_unavailable;
                } else {
                    statusStringId = R.string.Not_connected;
                }
                break;
        }
        // getState is read again here, so the logged value can differ from the one that chose the
        // text.
        DebugLog.info("MtcService",
                "refreshResidentNotification: state=" + LoginManager.getState());

        String statusString = getString(statusStringId);
        Context context = getApplicationContext();

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front instead of
        // stacking a new copy on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1009, notificationIntent, 0);
        String channelId = "com.zenrimex.cyvabex.MtcService";

        // Channels exist only from Android O. Creating a channel again with the same id leaves the
        // existing channel in place, so repeating this on every refresh is fine.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.O)) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "MtcService", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = NullChecks.requireNonNull(
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
            notificationManager.createNotificationChannel(notificationChannel);
        }

        String title = getString(R.string.app_name);
        context = getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle((CharSequence) title);
        builder.setContentText((CharSequence) statusString);
        builder.setLargeIcon(ActionBarUtils.getLargeIcon());
        // From Lollipop a white silhouette icon is used and tinted with the theme's primary color;
        // older releases use the full icon.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            builder.setSmallIcon(R.drawable.ic_notify_icon_white);
            builder.setColor(ThemeManager.getPrimaryColor());
        } else {
            builder.setSmallIcon(R.drawable.ic_notify_icon);
        }
        // Ongoing and not auto-cancelled, so the user cannot swipe it away. PRIORITY_MIN affects
        // releases before O; from O the channel's IMPORTANCE_LOW applies.
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setContentIntent(contentIntent);
        builder.setChannelId(channelId);

        Notification noti = builder.build();
        // The notification id comes from a resource and is the same on every call, so calling this
        // again replaces the shown notification with the new status text.
        startForeground(getResources().getInteger(R.integer.notify_foreground), noti);
    }
}
