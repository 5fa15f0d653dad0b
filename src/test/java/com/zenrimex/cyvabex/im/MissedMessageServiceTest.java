/*
 * Drives the missed-message notifications end to end under Robolectric: a test peer places a video
 * call before the user logs in, then the test logs in, pulls the saved intent out of a posted
 * notification's action and runs MissedMessageService on it directly. The same pattern is repeated
 * for a text, with a RemoteInput reply attached to the intent. The logs helper reads the peer's
 * call log rows from the default Realm. settle drains the background task queue and both loopers,
 * so each step's effects are visible before the assertions run.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.RemoteInput;

import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.CallActivity;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.CallLogManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.RealmResults;

@RunWith(RobolectricTestRunner.class)
public class MissedMessageServiceTest {

    /**
     * A video call missed while logged out is fetched into the call log at login, unread; it and
     * a text from a friend each show a notification. Calling back from the first calls by video
     * and reads the missed call; answering in the second sends the reply and reads the text.
     */
    @Test
    public void notificationActionsCallBackAndReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = MtcTestPeer.addUser("+15550000062", "pw", "Bob");
        String me = MtcTestPeer.addUser("+15550000061", "pw", "Me");
        // The call is placed before login, so its row only appears once login fetches what arrived
        // while offline; true here matches the video extra asserted after calling back.
        MtcTestPeer.call(bob, me, true);
        login("+15550000061");
        assertFalse(logs(bob).get(0).isRead());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by the peer's uid as tag plus an id, 1001 being the one the
        // test expects for the missed call; the shadow exposes the Intent saved in the action's
        // PendingIntent, so no real broadcast is needed.
        Intent callBack = shadowOf(shadowOf(manager).getNotification(bob, 1001).actions[0].actionIntent).getSavedIntent();
        // onHandleIntent is called directly on the test thread, so the service's work starts
        // before settle drains what it queued.
        Robolectric.buildIntentService(MissedMessageService.class, callBack).create().get().onHandleIntent(callBack);
        settle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getBooleanExtra("video", false));
        assertTrue(logs(bob).get(0).isRead());
        // Handling the action also cancels the missed-call notification.
        assertNull(shadowOf(manager).getNotification(bob, 1001));

        MtcTestPeer.sendText(bob, me, "call me");
        settle();
        // The text gets its own notification id, 1002, so cancelling the first one does not touch
        // it.
        Intent reply = shadowOf(shadowOf(manager).getNotification(bob, 1002).actions[0].actionIntent).getSavedIntent();
        Bundle text = new Bundle();
        text.putCharSequence("key_text_reply", "on my way");
        // Attaches the typed answer under the key key_text_reply, as the system does for an inline
        // reply, so the intent carries the reply text.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_text_reply").build()}, reply, text);

        Robolectric.buildIntentService(MissedMessageService.class, reply).create().get().onHandleIntent(reply);
        settle();
        RealmResults<CallLog> logs = logs(bob);
        // Three rows for the peer, indexed as the missed call, the incoming text and the reply
        // just sent.
        assertEquals(3, logs.size());
        assertTrue(logs.get(1).isRead());
        assertEquals("on my way", logs.get(2).getContent());
        // 101 is the same state the other send tests wait for after a message goes out.
        assertEquals(101, logs.get(2).getState());
        assertNull(shadowOf(manager).getNotification(bob, 1002));
    }

    private static RealmResults<CallLog> logs(String uid) {
        return RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", uid).findAll();
    }

    private static void login(String phone) throws Exception {
        assertTrue(LaunchActivity.isAccountValid(phone));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        settle();
        assertTrue(LoginManager.isLoggedIn());
    }

    private static void settle() throws Exception {
        // Four passes, because work finished on one queue can post more work to another; repeating
        // the drain lets such chained hops complete.
        for (int i = 0; i < 4; i++) {
            // Submitting an empty task and waiting on its future blocks until the TaskRunner queue
            // reaches this point.
            TaskRunner.submit(() -> { }).get();
            // Then the call log manager's handler looper and the main looper are each run until
            // idle, in that order.
            shadowOf(CallLogManager2.getInstance().handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
