/*
 * Feeds WebCall messages from Bob through MeetingManager.handleServerMessage for a logged-in user
 * who owns boomerang "W1" labelled "Sales". Four rooms run in order and share state. R0 targets
 * the unknown "W9" and only writes a log. R3 rings and is declined with back. R1 rings, is
 * answered and leaves the user in a call. R2 then arrives during that call and is only logged. The
 * order matters: R2's outcome depends on R1's call still being active, and each step consumes the
 * application's queue of started activities.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.signUpAndLogIn;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.db.WebCallLog;
import com.zenrimex.cyvabex.group.meeting.MeetingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class BoomerangCallingActivityTest {

    /**
     * A call into the user's boomerang rings with the caller and the label, and answering joins
     * the room on the boomerang call screen, which stays in the call; a call into an unknown boomerang is only logged, and
     * one that comes during a call is logged as missed. A ring declined with the back key leaves no notification.
     */
    @Test
    public void callIntoTheBoomerangRingsAndJoinsTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every media source gets empty media info, since Robolectric's media player needs info
        // for each source it is asked to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        signUpAndLogIn("+15550000001");
        String bob = MtcTestPeer.addUser("+15550000002", "pw", "Bob");
        Realm realm = RealmManager.getDefaultRealm();
        // The boomerang is stored before any message arrives; "W1" is known to the handler and
        // "W9" is not.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(new WebCall().setWid("W1").setPwd("secret").setLabel("Sales")));

        MeetingManager.handleServerMessage(realm, "R0", bob, "Bob", "WebCall", content("R0", "W9"), 0, "m0");
        // The call to the unknown boomerang is kept with status 6 and starts no screen.
        assertEquals(6, realm.where(WebCallLog.class).equalTo("rid", "R0").findFirst().getStatus());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A ring declined with the back key leaves no ringing notification behind.
        MeetingManager.handleServerMessage(realm, "R3", bob, "Bob", "WebCall", content("R3", "W1"), 0, "m3");
        // The ring intent the handler started is taken from the application's queue and built into
        // the calling screen.
        ActivityController<BoomerangCallingActivity> declined = Robolectric.buildActivity(BoomerangCallingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        declined.get().onBackPressed();
        // Pausing after back takes the screen through a real dismissal; afterwards no notification
        // with the notify_web_call id may remain.
        declined.pause();
        assertTrue(declined.get().isFinishing());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(app.getResources().getInteger(R.integer.notify_web_call)));

        MeetingManager.handleServerMessage(realm, "R1", bob, "Bob", "WebCall", content("R1", "W1"), 0, "m1");
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(BoomerangCallingActivity.class.getName(), ring.getComponent().getClassName());
        BoomerangCallingActivity screen = Robolectric.buildActivity(BoomerangCallingActivity.class, ring).setup().get();
        settle();
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // The label is shown through the boomerang_calling_label format with the stored label, not
        // as raw text.
        assertEquals(screen.getString(R.string.boomerang_calling_label, "Sales"),
                ((TextView) screen.findViewById(R.id.tv_label)).getText().toString());

        // RECORD_AUDIO is granted before the join click, so joining does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.circle_button_join).performClick();
        settle();
        // Joining finishes the ringing screen and hands over to BoomerangCallActivity with the
        // room id "R1".
        assertTrue(screen.isFinishing());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(BoomerangCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("R1", call.getStringExtra("extra_room_id"));
        BoomerangCallActivity room = Robolectric.buildActivity(BoomerangCallActivity.class, call).setup().get();
        settle();
        // The call screen must stay open and MeetingManager must report a call, which the next
        // message depends on.
        assertFalse(room.isFinishing());
        assertTrue(MeetingManager.isInCall());

        MeetingManager.handleServerMessage(realm, "R2", bob, "Bob", "WebCall", content("R2", "W1"), 0, "m2");
        // Arriving during R1's call, R2 is stored with status 2 and starts no ringing screen.
        assertEquals(2, realm.where(WebCallLog.class).equalTo("rid", "R2").findFirst().getStatus());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds the WebCall message JSON around a room id and a wid, with the same status and
     * MtcConfNumberKey in every message; the ids are inserted unescaped, so they must not contain
     * quotes.
     */
    private static String content(String rid, String wid) {
        return "{\"rid\":\"" + rid + "\",\"wid\":\"" + wid + "\",\"status\":1,\"MtcConfNumberKey\":5}";
    }
}
