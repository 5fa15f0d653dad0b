package com.zenrimex.cyvabex.mipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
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

    /** A tapped company notice opens tab 2, other taps nothing; a pass-through push wakes the client. */
    @Test
    public void tapOpensNoticesAndPassThroughWakes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessageReceiver receiver = new MiPushMessageReceiver();
        receiver.onNotificationMessageClicked(app, message("{\"type\":\"DingNotification\",\"notifyId\":\"1\"}"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("tab_index", -1));
        receiver.onNotificationMessageClicked(app, message("{\"type\":\"Other\",\"text\":\"DingNotification\"}"));
        assertNull(shadowOf(app).getNextStartedActivity());

        MtcTestPeer.addUser("+15550000301", "pw", "Me");
        assertTrue(LaunchActivity.isAccountValid("+15550000301"));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        TaskRunner.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        receiver.onReceivePassThroughMessage(app, message("{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MtcService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EmptyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static MiPushMessage message(String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        return message;
    }
}
