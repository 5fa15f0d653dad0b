/*
 * Drives MessageActivity under Robolectric against the service test peer. A text stored while the
 * chat is closed is unread, and opening the chat marks it read. A typed text sent from the chat is
 * stored outgoing in state 101 and clears the input. A text arriving with the chat open is stored
 * read and shown. Picking a photo through ACTION_PICK sends an image row. logs reads the peer's
 * CallLog rows from the default Realm, and settle drains TaskRunner, AsyncTask's serial executor
 * and the main looper four times.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.message.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;

import io.realm.RealmResults;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * A text that came while the chat was closed is unread until the chat opens; a text typed and
     * sent there is saved, sent and shown, and an answer that arrives while the chat is open is read;
     * a picked photo is sent too.
     */
    @Test
    public void chatReadsSendsAndShowsTexts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = MtcTestPeer.addUser("+15550000032", "pw", "Bob");
        String me = MtcTestPeer.addUser("+15550000031", "pw", "Me");
        login("+15550000031");
        // The text arrives before the chat opens, so it must be stored unread.
        MtcTestPeer.sendText(bob, me, "are you there");
        settle();
        assertFalse(logs(bob).get(0).isRead());

        MessageActivity.launchNewTask(app, Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000032"), bob, "Bob"), "test");
        // launchNewTask only records a start. The recorded intent is taken and set up as a real
        // activity.
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        assertTrue(logs(bob).get(0).isRead());

        ((EditText) chat.findViewById(R.id.et_input)).setText("hi");
        chat.findViewById(R.id.ib_send_text).performClick();
        settle();
        // Rows are read by index: 0 is the received text and 1 the sent one; 2 and 3 come below
        // for the answer and the photo.
        RealmResults<CallLog> logs = logs(bob);
        assertEquals(2, logs.size());
        assertEquals("hi", logs.get(1).getContent());
        assertTrue(logs.get(1).isOutgoing());
        assertEquals(101, logs.get(1).getState());
        // Sending must also empty the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_input)).getText().toString());

        MtcTestPeer.sendText(bob, me, "hello");
        settle();
        logs = logs(bob);
        assertEquals("hello", logs.get(2).getContent());
        assertTrue(logs.get(2).isRead());
        // An adapter count of three matches the three stored rows, so the answer shows without
        // reopening the chat.
        assertEquals(3, ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        File png = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.iv_image).performClick();
        // Clicking the image button starts a pick for a result. The test answers it with a file
        // URI to the PNG written above.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The photo is prepared on a thread of its own: wait, bounded, until it is sent.
        for (int i = 0; i < 50 && (logs(bob).size() < 4 || logs(bob).get(3).getState() != 101); i++) {
            Thread.sleep(100);
            settle();
        }
        logs = logs(bob);
        // Type 6 is the type the forward test also queries for a photo.
        assertEquals(6, logs.get(3).getType());
        assertEquals(101, logs.get(3).getState());
    }

    private static RealmResults<CallLog> logs(String uid) {
        // Returns the live query result of every CallLog row for the uid. Later reads reflect rows
        // added since.
        return RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", uid).findAll();
    }

    private static void login(String phone) throws Exception {
        // Checks that the account exists, sets the password and current user, then logs in and
        // settles until login has gone through.
        assertTrue(LaunchActivity.isAccountValid(phone));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        settle();
        assertTrue(LoginManager.isLoggedIn());
    }

    private static void settle() throws Exception {
        // Four rounds each wait for an empty task on TaskRunner and on AsyncTask's serial
        // executor, then idle the main looper. This lets chained work across these queues finish,
        // up to four hand-offs deep.
        for (int i = 0; i < 4; i++) {
            TaskRunner.submit(() -> { }).get();
            FutureTask<Void> media = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(media);
            media.get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
