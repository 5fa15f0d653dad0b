/*
 * Sends the push service's broadcasts through the manifest lookup to HMSPushMessageReceiver and
 * checks what the receiver starts. A receive push before any login starts no service. After login
 * the push starts MtcService, and with no active network it also starts EmptyActivity.
 * Registration pushes store a non-empty device token under key_hms_push_token and leave an empty
 * one unstored. push resolves the receiver, checks that it is exported, sends the broadcast and
 * idles the main looper, so the receiver has run before the caller's asserts.
 */
package com.zenrimex.cyvabex.hmspush;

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
import android.preference.PreferenceManager;

import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.EmptyActivity;
import com.zenrimex.cyvabex.MtcService;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HMSPushMessageReceiverTest {

    /**
     * Delivered by the push service through the manifest: a push with no user is only counted; with
     * a user it wakes the service, and without network the screen; a token is kept.
     */
    @Test
    public void pushWakesTheClientAndWithoutNetworkTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No user is set up yet, so the push is only counted and starts no service.
        push("RECEIVE", "msg_data", "{}");
        assertNull(shadowOf(app).getNextStartedService());

        MtcTestPeer.addUser("+15550000201", "pw", "Me");
        assertTrue(LaunchActivity.isAccountValid("+15550000201"));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        // Waiting on an empty TaskRunner task and idling the main looper let the login work run.
        // Clearing afterwards drops the starts the login made itself, so later asserts see only
        // those caused by a push.
        TaskRunner.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();

        push("RECEIVE", "msg_data", "{}");
        assertEquals(MtcService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A null active network makes the device look offline. In that case the push must also
        // bring up EmptyActivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        push("RECEIVE", "msg_data", "{}");
        assertEquals(MtcService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EmptyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An empty token is not kept, so the preference stays unset.
        push("REGISTRATION", "device_token", "");
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("key_hms_push_token", null));
        push("REGISTRATION", "device_token", "token1");
        assertEquals("token1", PreferenceManager.getDefaultSharedPreferences(app).getString("key_hms_push_token", null));
    }

    /** The push service's broadcast, which the system hands to the receiver that the manifest exports for its action. */
    private static void push(String action, String key, String value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Extras go in as UTF-8 byte arrays, not strings, for both message data and token.
        Intent intent = new Intent("com.huawei.android.push.intent." + action).setPackage(app.getPackageName())
                .putExtra(key, value.getBytes("UTF-8"));
        // Resolving through the package manager proves the manifest registration. The first match
        // for the action in this package must be HMSPushMessageReceiver.
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo;
        assertEquals(HMSPushMessageReceiver.class.getName(), receiver.name);
        assertTrue(receiver.exported);
        // The broadcast is delivered on the main looper, so idling right after runs onReceive
        // before the caller asserts.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
