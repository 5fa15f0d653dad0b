/*
 * Opens a chat with a test peer, then twice taps the camera button and feeds back a capture result
 * carrying a file path, as the camera screen would return it. Each iteration first writes a small
 * file in the cache directory so the path exists. The videos helper queries the peer's rows of
 * type 8; the test waits until two exist and both reach state 101, then counts the chat list.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.InfoFragmentShortcutTest;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.message.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import io.realm.RealmResults;

@RunWith(RobolectricTestRunner.class)
public class VideoMessageTest {

    /** Two videos taken in the chat are both listed and both sent. */
    @Test
    public void twoVideosFromTheChatAreListedAndSent() throws Exception {
        String bob = MtcTestPeer.addUser("+15550002401", "pw", "Bob");
        MessageActivity chat = InfoFragmentShortcutTest.chatFromMessagesTab("+15550002400", bob, "send me the clips");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        for (String name : new String[]{"one.mp4", "two.mp4"}) {
            File video = new File(chat.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(video)) {
                // The file name doubles as its content, giving each file distinct bytes.
                out.write(name.getBytes());
            }
            chat.findViewById(R.id.iv_camera).performClick();
            // The tap must have started an activity for result; its intent is needed to address
            // the reply.
            ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
            // Delivers result code 102 with the path under taken_path back to the chat, in place
            // of the capture activity's result.
            shadowOf(chat).receiveResult(camera.intent, 102, new Intent().putExtra("taken_path", video.getPath()));
            // Drains the main looper so the first result is handled before the second tap.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both conditions are needed: two rows could exist while one is still being sent.
        TestSession.await(() -> videos(bob).size() == 2 && videos(bob).where().equalTo("state", 101).count() == 2);
        // Three list items: the text passed when the chat was opened and the two videos.
        assertEquals(3, ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    private static RealmResults<CallLog> videos(String uid) {
        // Matches on both uid and type, so the opening text row is not counted.
        return RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", uid).equalTo("type", 8).findAll();
    }
}
