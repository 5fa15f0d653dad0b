package com.zenrimex.cyvabex.hmspush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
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

    /** A push with no user is only counted; with a user it wakes the service, and without network the screen. */
    @Test
    public void pushWakesTheClientAndWithoutNetworkTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HMSPushMessageReceiver receiver = new HMSPushMessageReceiver();
        receiver.onPushMsg(app, "{}".getBytes("UTF-8"), null);
        assertNull(shadowOf(app).getNextStartedService());

        MtcTestPeer.addUser("+15550000201", "pw", "Me");
        assertTrue(LaunchActivity.isAccountValid("+15550000201"));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        TaskRunner.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();

        receiver.onPushMsg(app, "{}".getBytes("UTF-8"), null);
        assertEquals(MtcService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        receiver.onPushMsg(app, "{}".getBytes("UTF-8"), null);
        assertEquals(MtcService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EmptyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        receiver.onToken(app, "");
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("key_hms_push_token", null));
        receiver.onToken(app, "token1");
        assertEquals("token1", PreferenceManager.getDefaultSharedPreferences(app).getString("key_hms_push_token", null));
    }
}
