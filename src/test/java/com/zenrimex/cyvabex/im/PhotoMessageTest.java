/*
 * Sends a picture file through MessageSendHelper as one logged-in user and waits for the sender's
 * row to reach state 101, then logs out and logs in as the recipient to read the delivered row
 * from the default Realm. The shared TestSession helpers handle login, waiting and draining the
 * queues.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static com.zenrimex.cyvabex.TestSession.await;
import static com.zenrimex.cyvabex.TestSession.login;
import static com.zenrimex.cyvabex.TestSession.settle;

import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.message.CallLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoMessageTest {

    /** A photo that one user sends reaches the other with its attachment, the picture's file. */
    @Test
    public void photoReachesTheOtherUserWithItsAttachment() throws Exception {
        String bob = MtcTestPeer.addUser("+15550000043", "pw", "Bob");
        String me = MtcTestPeer.addUser("+15550000044", "pw", "Me");
        login("+15550000044");
        File photo = File.createTempFile("photo", ".png");
        // Three bytes are enough content, since only the path is compared at the end.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // The recipient is built from a URI formed by Mtc_UserFormUri from the phone number, plus
        // the peer's uid and display name.
        MessageSendHelper.sendMessage(photo.getPath(), Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000043"), bob, "Bob"));
        // Exactly one row for the peer with state 101, so a send that ran twice would keep
        // waiting.
        await(() -> RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", bob).equalTo("state", 101).count() == 1);
        // Logging out and settling first lets the second login start from a clean session.
        LoginManager.logout();
        settle();
        login("+15550000043");
        CallLog received = RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", me).findFirst();
        assertEquals(6, received.getType());
        // The delivered content is JSON, and its thumbnailLocalPath is expected to be the sender's
        // own file path.
        assertEquals(photo.getPath(), new JSONObject(received.getContent()).optString("thumbnailLocalPath"));
    }
}
