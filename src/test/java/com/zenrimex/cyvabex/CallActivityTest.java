package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.login;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.CallDelegate;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.message.CallLog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    /** A voice call to a friend: the call screen places it, the friend answers, starts a game here too, then hangs up. */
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
        assertEquals(1, RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", bob).count());

        MtcTestPeer.answer(call.callId2);
        settle();
        assertEquals(7, call.callState2);
        // The friend, the callee, starts the game: it comes as the game's sync start, with no invitation.
        MtcTestPeer.sendStreamData(call.callId2, "sync_start_key", "sync_game_flappy_2015");
        settle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_game).getVisibility());

        MtcTestPeer.hangUp(call.callId2);
        settle();
        // The screen closes 3 s after the call ends, once the hang-up check finds it idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(call.isFinishing());
    }
}
