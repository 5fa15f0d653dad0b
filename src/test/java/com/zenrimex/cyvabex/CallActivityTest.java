/*
 * Plays a one-to-one voice call through the test peer: logs in, places the call with CallDelegate
 * and builds CallActivity from the started intent, has the peer answer, runs an image share from
 * each side, and taps End through touch events. Call log rows in Realm, the LayerSyncManager log
 * and the activity's callId2 and callState2 fields serve as the checks.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.login;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.CallDelegate;
import com.zenrimex.cyvabex.avatar.MediaItem;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.message.CallLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    /** A voice call to a friend: the call screen places it, the friend answers, each side shares a picture, then the caller taps End. */
    @Test
    public void voiceCallIsPlacedAnsweredAndEnded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        String bob = MtcTestPeer.addUser("+15550000022", "pw", "Bob");
        MtcTestPeer.addUser("+15550000021", "pw", "Me");
        login("+15550000021");

        CallDelegate.startCall(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000022"), bob, "Bob"), false, "test");
        Intent intent = shadowOf(app).getNextStartedActivity();
        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        settle();
        // Placing the call already writes one call log row for Bob, before any answer.
        assertEquals(1, RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", bob).count());

        MtcTestPeer.answer(call.callId2);
        settle();
        assertEquals(7, call.callState2);
        View end = call.findViewById(R.id.call_button_end);
        assertTrue(end.isShown() && TestSession.isOnScreen(end));
        // The friend shares a picture and it is closed here; then the caller shares her own and closes it.
        MtcTestPeer.sendStreamData(call.callId2, "sync_start_key", "sync_image_share");
        settle();
        call.findViewById(R.id.close).performClick();
        // The log is cleared after the peer's share, so the assertion below sees only the caller's
        // own sync start and stop.
        ShadowLog.clear();
        MediaItem picture = new MediaItem();
        // A 64 by 48 PNG is written to the cache dir so the share has a real file to load.
        picture.path = new File(call.getCacheDir(), "share.png").getPath();
        try (FileOutputStream out = new FileOutputStream(picture.path)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        call.startImageShare();
        // startImageShare asks for a picture with a result request; the test answers that request
        // with RESULT_OK and the MediaItem under out_media.
        shadowOf(call).receiveResult(shadowOf(call).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("out_media", picture));
        call.findViewById(R.id.close).performClick();
        // Both expected lines name callId2, so the sync went to this call.
        assertEquals("[sync start: " + call.callId2 + ", value=sync_image_share, sync stop: " + call.callId2 + ", value=sync_image_share]",
                ShadowLog.getLogsForTag("LayerSyncManager").stream().map(log -> log.msg).collect(Collectors.toList()).toString());

        // a tap where End is drawn
        int[] at = new int[2];
        end.getLocationInWindow(at);
        // Down and then up at End's centre, in window coordinates, goes through touch handling
        // rather than performClick.
        TestSession.touch(end, MotionEvent.ACTION_DOWN, at[0] + end.getWidth() / 2f, at[1] + end.getHeight() / 2f);
        TestSession.touch(end, MotionEvent.ACTION_UP, at[0] + end.getWidth() / 2f, at[1] + end.getHeight() / 2f);
        settle();
        // INVALIDID in callId2 shows the call was torn down.
        assertEquals(MtcConstants.INVALIDID, call.callId2);
        // The screen closes 3 s after the call ends, once the hang-up check finds it idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(call.isFinishing());
    }
}
