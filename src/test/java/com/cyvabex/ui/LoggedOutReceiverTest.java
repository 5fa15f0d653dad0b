/*
 * Logs a user in, starts counting upload broadcasts, then sends two server-logout notifications
 * through MtcNotify's private notified method. After each it advances the main looper and settles,
 * then checks LoginManager's state and user. The keep-alive logout must log in again and produce
 * one upload; the other-device logout must leave the user cleared and the count unchanged.
 */
package com.cyvabex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.zenrimex.cyvabex.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LoggedOutReceiverTest {

    /** A dropped session is reported and logged in again; a login on another device ends the session unreported. */
    @Test
    public void droppedSessionReloginsButAnotherDeviceEndsIt() throws Exception {
        MtcTestPeer.addUser("+15550000601", "pw", "Me");
        assertTrue(LaunchActivity.isAccountValid("+15550000601"));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        // settle comes from TestSession and lets the login finish before anything else runs.
        settle();
        // Registered only after login, so broadcasts sent during login are not counted.
        final AtomicInteger uploads = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uploads.incrementAndGet();
            }
        }, new IntentFilter("MtcAcvCommitOkNotification"));
        Method notified = MtcNotify.class.getDeclaredMethod("notified", String.class, int.class, String.class);
        notified.setAccessible(true);

        notified.invoke(null, "MtcCliServerLogoutedNotification", 0, "{\"MtcCliStatusCodeKey\":1,\"MtcCliReasonKey\":\"ReasonKeepAlive\"}");
        // The state changes while the notification is handled, before any looper time passes.
        assertEquals(LoginManager.State.LOGOUTED_PASSIVE, LoginManager.getState());
        // Three seconds of main-looper time let the delayed relogin and upload run; settle then
        // finishes the login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        assertEquals(LoginManager.State.LOGINED, LoginManager.getState());
        assertEquals(1, uploads.get());

        // Sent while logged in again, so the ending below comes from this reason alone.
        notified.invoke(null, "MtcCliServerLogoutedNotification", 0, "{\"MtcCliStatusCodeKey\":57612,\"MtcCliReasonKey\":\"ReasonAnotherDeviceLogined\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        assertEquals(LoginManager.State.LOGIN_REFRESH, LoginManager.getState());
        assertNull(LoginManager.getLoginedUser());
        // Still one: this logout sends no new upload.
        assertEquals(1, uploads.get());
    }
}
