/*
 * Sends a photo and a text to one peer, then forwards each stored message for that peer to a
 * second peer and checks the copies stored for the second one. Messages are CallLog rows in the
 * default Realm, looked up by peer uid and a type number. The test treats state 101 as sent and
 * 102 as failed. A closing section builds a link message by hand, logs out, and checks that
 * forwarding it stores a failed copy. settle here also drains AsyncTask's serial executor, not
 * only TaskRunner.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ForwardManagerTest {

    /**
     * A photo and a text sent to one friend are forwarded to another, who gets both as sent
     * messages; a link forwarded while logged out ends failed.
     */
    @Test
    public void photoAndTextAreForwarded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = MtcTestPeer.addUser("+15550000082", "pw", "Bob");
        String carol = MtcTestPeer.addUser("+15550000083", "pw", "Carol");
        // The user's own account is added to the peer before login, because login here only signs
        // in an existing account.
        MtcTestPeer.addUser("+15550000081", "pw", "Me");
        login("+15550000081");
        File png = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 64 by 48 PNG written to the cache gives the photo send a real file to read.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Person toBob = Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000082"), bob, "Bob");
        // Photo and text are each followed by a settle, so their rows are stored and sent before
        // forwarding reads them.
        MessageSendHelper.sendMessage(png.getPath(), toBob);
        settle();
        MessageManager.sendTextMessage(toBob, "look");
        settle();

        Person toCarol = Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000083"), carol, "Carol");
        // Each stored row for the first peer is forwarded on its own, with a settle in between.
        // log.copy() is passed rather than the live result row.
        for (CallLog log : RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", bob).findAll()) {
            ForwardManager.forward(Collections.singletonList(toCarol), log.copy());
            settle();
        }
        // The photo copy is found as type 6 and must keep the sender's local path inside its JSON
        // content.
        CallLog photo = RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", carol).equalTo("type", 6).findFirst();
        assertEquals(101, photo.getState());
        assertEquals(png.getPath(), new JSONObject(photo.getContent()).optString("localPath"));
        CallLog text = RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", carol).equalTo("type", 2).findFirst();
        assertEquals("look", text.getContent());
        assertEquals(101, text.getState());

        // a link forwarded once the client is logged out cannot be sent and is stored as failed
        CallLog link = CallLog.createOutgoingCall(bob, toBob.uri, "Bob", 12, "https://example.com/a");
        // The link row is built in memory and never stored for the first peer; only the forwarded
        // copy is checked.
        LoginManager.logout();
        settle();
        ForwardManager.forward(Collections.singletonList(toCarol), link);
        settle();
        // Forwarding while logged out still stores the copy for the second peer, in state 102.
        assertEquals(102, RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", carol).equalTo("type", 12).findFirst().getState());
    }

    private static void login(String phone) throws Exception {
        // Checks that the account exists and sets the password and current user. It then logs in
        // and settles until login has gone through.
        assertTrue(LaunchActivity.isAccountValid(phone));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        settle();
        assertTrue(LoginManager.isLoggedIn());
    }

    private static void settle() throws Exception {
        // Four rounds each wait for an empty task on TaskRunner and on AsyncTask's serial
        // executor, then idle the main looper. This lets work that hands off across these queues
        // finish, up to four hand-offs deep.
        for (int i = 0; i < 4; i++) {
            TaskRunner.submit(() -> { }).get();
            FutureTask<Void> media = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(media);
            media.get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
