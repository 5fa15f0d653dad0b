/*
 * Walks the hold-to-talk flow: a long press without the microphone permission must request it, a
 * second long press after granting it starts recording into the activity's voiceFile, and
 * releasing sends. The test writes a fixed header into that file in place of real audio, then logs
 * in as the peer and checks that the received row's local voice file holds the same bytes. The
 * voice helper reads the first row of type 15 for a uid.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.InfoFragmentShortcutTest;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.message.CallLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

    /** Holding the voice button asks for the microphone, then records; letting go sends the recording, which the other user gets. */
    @Test
    public void voiceRecordedInTheChatReachesTheOtherUser() throws Exception {
        String bob = MtcTestPeer.addUser("+15550002602", "pw", "Bob");
        MessageActivity chat = InfoFragmentShortcutTest.chatFromMessagesTab("+15550002600", bob, "talk to me");
        // The sender's uid is read now, while this user is logged in; it is the key the received
        // row carries after switching users.
        String me = UserIdHelper.getUid();
        View voice = chat.findViewById(R.id.iv_voice);
        voice.performLongClick();
        // Request code 23 shows that the first press asked for the permission instead of
        // recording.
        assertEquals(23, shadowOf(chat).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        voice.performLongClick();
        // voiceFile is read after the second press, and the bytes written here are what the send
        // must carry.
        try (FileOutputStream out = new FileOutputStream(chat.voiceFile)) {
            out.write("#!AMR\n".getBytes());
        }
        // A bare ACTION_UP at the origin is the release that ends recording and sends.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Checks for null first, because the row does not exist until the send has been stored.
        TestSession.await(() -> voice(bob) != null && voice(bob).getState() == 101);

        LoginManager.logout();
        TestSession.settle();
        TestSession.login("+15550002602");
        // The received row is keyed by the sender's uid captured before logout.
        TestSession.await(() -> voice(me) != null);
        String path = new JSONObject(voice(me).getContent()).getString("voiceLocalPath");
        assertEquals("#!AMR\n", new String(Files.readAllBytes(Paths.get(path))));
    }

    private static CallLog voice(String uid) {
        return RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", uid).equalTo("type", 15).findFirst();
    }
}
