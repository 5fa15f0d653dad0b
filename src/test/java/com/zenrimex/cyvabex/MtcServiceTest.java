/*
 * Drives MtcService through its start, login-state changes and destroy, checking the foreground
 * notification at each step. The notification appears only after "settings_resident_notification"
 * is set and a new start command is sent. Its text then follows LoginManager's state. Clearing the
 * active network before a failed login makes the text report that no network is available. Destroy
 * clears the static instance.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MtcServiceTest {

    /** The resident notification shows only when set, follows the login state and opens the main screen. */
    @Test
    public void residentNotificationFollowsTheLoginState() {
        Context app = RuntimeEnvironment.getApplication();
        ServiceController<MtcService> controller = Robolectric.buildService(MtcService.class).create();
        // A start with a null intent returns START_STICKY and, with the preference unset, posts no
        // foreground notification.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 1));
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settings_resident_notification", true).apply();
        // The new start command makes the service read the preference that was just set.
        controller.startCommand(0, 2);
        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.Slogan), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent; its saved intent targets MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        LoginManager.setState(LoginManager.State.LOGINED, 0);
        // The state change is posted, so the looper must idle before the notification updates.
        shadowOf(Looper.getMainLooper()).idle();
        shown = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.Connected), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A null active network means no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // checkNetwork runs before LOGIN_FAILED is set, so the notification built for the failure
        // sees no network.
        LoginManager.checkNetwork();
        LoginManager.setState(LoginManager.State.LOGIN_FAILED, 0);
        shown = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.Network_unavailable), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        controller.destroy();
        // destroy() sets the static MtcService.instance back to null.
        assertNull(MtcService.instance);
    }
}
