/*
 * Delivers push messages the way the system would. push builds the push service's broadcast intent
 * for this package, asks the package manager which receiver takes it, checks that it is the
 * exported MiPushMessageReceiver, sends it and drains the main looper. message wraps JSON content
 * together with a pass-through flag. With no user logged in, a tapped notice of the
 * DingNotification type must start MainActivity on tab 2. A notice of another type must start
 * nothing, even when its text holds that same word. After a user is logged in, recorded starts are
 * cleared and the active network is removed, and a pass-through message must then start MtcService
 * and EmptyActivity.
 */
package com.zenrimex.cyvabex.mipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zenrimex.cyvabex.EmptyActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.MtcService;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiPushMessageReceiverTest {

    /**
     * Delivered by the push service through the manifest: a tapped company notice opens tab 2, other
     * taps nothing; a pass-through push wakes the client.
     */
    @Test
    public void tapOpensNoticesAndPassThroughWakes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        push(message("{\"type\":\"DingNotification\",\"notifyId\":\"1\"}", 0));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // getIntExtra falls back to -1 here, so a missing extra fails the check instead of passing
        // as 0.
        assertEquals(2, main.getIntExtra("tab_index", -1));
        push(message("{\"type\":\"Other\",\"text\":\"DingNotification\"}", 0));
        // The second message carries the word only in its text, so the type field alone decides
        // whether the notices tab opens.
        assertNull(shadowOf(app).getNextStartedActivity());

        MtcTestPeer.addUser("+15550000301", "pw", "Me");
        assertTrue(LaunchActivity.isAccountValid("+15550000301"));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        // The test waits on an empty TaskRunner task and drains the looper before clearing
        // recorded starts, so starts caused by logging in are not taken for the push's.
        TaskRunner.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        // With no active network info, the pass-through push arrives while the device is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        push(message("{}", 1));
        assertEquals(MtcService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EmptyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tapped notification (0) or a pass-through message (1). */
    private static MiPushMessage message(String content, int passThrough) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        message.setPassThrough(passThrough);
        return message;
    }

    /** The push service's broadcast, which the system hands to the receiver that the manifest exports for its action. */
    private static void push(MiPushMessage message) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("key_message", message);
        // get(0) throws if no receiver matches, so a missing manifest entry fails here instead of
        // dropping the broadcast quietly.
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo;
        assertEquals(MiPushMessageReceiver.class.getName(), receiver.name);
        assertTrue(receiver.exported);
        app.sendBroadcast(intent);
        // Under Robolectric the broadcast is delivered through the main looper, so idle runs the
        // receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
