/*
 * Walks a meeting invite from the service test peer along the whole app path. The incoming invite
 * starts MeetingInviteService, the service starts MeetingInviteActivity, and joining from that
 * screen starts MultiCallActivity on the group's room, where MeetingManager tracks the call.
 * Robolectric records started services and activities instead of running them, so the test takes
 * each recorded intent and builds the next component from it by hand. The same ring intent is
 * reused to check the notification left by an unanswered screen and that ignoring leaves none. A
 * last check shows that two queued invites each open their own group.
 */
package com.zenrimex.cyvabex.group.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.settle;
import static com.zenrimex.cyvabex.cloud.GroupManagerTest.createGroup;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.conf.jccomponent.multicall.MultiCallActivity;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MeetingInfo;
import com.zenrimex.cyvabex.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MeetingInviteActivityTest {

    /**
     * A member's meeting invite rings on the invite screen, and joining starts the group call on
     * the multi-party screen; an invite that does not name the user rings nothing.
     */
    @Test
    public void inviteRingsAndJoinStartsTheGroupCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's media player shadow needs media info for the sources it is given. This
        // provider answers every source with an empty entry, so that ringing can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        String me = login("+15550000001");
        String bob = MtcTestPeer.addUser("+15550000002", "pw", "Bob");
        String gid = createGroup("Team", bob);

        // An invite whose member list names only the inviter must start no invite service, so
        // nothing rings.
        MtcTestPeer.inviteToMeeting(bob, gid, invite(bob, null));
        settle();
        assertNull(shadowOf(app).getNextStartedService());

        MtcTestPeer.inviteToMeeting(bob, gid, invite(bob, me));
        settle();
        // getNextStartedService pops from Robolectric's recorded queue, so each recorded intent is
        // read only once.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MeetingInviteService.class.getName(), service.getComponent().getClassName());
        // The service is built from the recorded intent and its handler is run directly. Idling
        // the main looper afterwards runs the start of the ring screen that the service posted.
        Robolectric.buildIntentService(MeetingInviteService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetingInviteActivity.class.getName(), ring.getComponent().getClassName());

        MeetingInviteActivity screen = Robolectric.buildActivity(MeetingInviteActivity.class, ring).setup().get();
        settle();
        assertEquals("Team", ((TextView) screen.findViewById(R.id.tv_group_name)).getText().toString());
        // The memo line is formatted with the inviter's display name taken from the invite.
        assertEquals(screen.getString(R.string.Somebody_invites_you_to_voice_call_format, "Bob"),
                ((TextView) screen.findViewById(R.id.tv_memo)).getText().toString());

        // Leaving an invite unanswered posts a notification that opens this invite again.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        int notifyId = app.getResources().getInteger(R.integer.notify_group_call);
        // A second screen built from the same intent is left unanswered. Tearing it down without
        // join or ignore must post a notification with the group id as tag and notify_group_call
        // as id.
        ActivityController<MeetingInviteActivity> left = Robolectric.buildActivity(MeetingInviteActivity.class, ring).setup();
        settle();
        left.pause().stop().destroy();
        // The notification's content intent is a PendingIntent. Its saved intent must carry the
        // group id and inviter name that reopen this invite.
        Intent back = shadowOf(shadowOf(notifications).getNotification(gid, notifyId).contentIntent).getSavedIntent();
        assertEquals(gid, back.getStringExtra("groupId"));
        assertEquals("Bob", back.getStringExtra("inviterName"));

        // The audio recording permission is granted before join is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.circle_button_join).performClick();
        settle();
        // Joining finishes the invite screen and sets MeetingManager's group id before the call
        // screen has even been built.
        assertTrue(screen.isFinishing());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(MultiCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(gid, call.getStringExtra("extra_room_id"));
        assertEquals(gid, MeetingManager.getGroupId());

        // Setting up the multi-party screen from the recorded intent puts MeetingManager in the
        // call. The peer then joins and must be the first connected member.
        MultiCallActivity room = Robolectric.buildActivity(MultiCallActivity.class, call).setup().get();
        settle();
        assertFalse(room.isFinishing());
        assertTrue(MeetingManager.isInCall());
        MtcTestPeer.joinMeeting(bob, gid, true);
        settle();
        assertEquals(bob, MeetingManager.getConnectedMembers().get(0).getUid());

        // An ignored invite leaves no notification behind.
        assertNull(shadowOf(notifications).getNotification(gid, notifyId));
        // Ignore is clicked before teardown. Unlike the unanswered screen above, this screen's
        // destroy must leave no notification.
        ActivityController<MeetingInviteActivity> ignored = Robolectric.buildActivity(MeetingInviteActivity.class, ring).setup();
        settle();
        ignored.get().findViewById(R.id.circle_button_ignore).performClick();
        ignored.pause().stop().destroy();
        assertNull(shadowOf(notifications).getNotification(gid, notifyId));

        // Two invites read before the main thread opens the first each open their own group.
        String crew = createGroup("Crew", bob);
        // Both loops drain the recorded service and activity queues, including anything from
        // creating the second group, so the next reads see only the two launches below.
        while (shadowOf(app).getNextStartedService() != null) { }
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Both invites are queued before either is handled, so one service instance reads them
        // back to back.
        MeetingInviteService.launch(app, gid, false, "Bob", null);
        MeetingInviteService.launch(app, crew, false, "Bob", null);
        MeetingInviteService reader = Robolectric.buildIntentService(MeetingInviteService.class).create().get();
        // onHandleIntent is called directly, twice, so both invites are read before any activity
        // start they posted runs on the main thread.
        reader.onHandleIntent(shadowOf(app).getNextStartedService());
        reader.onHandleIntent(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        // A set compares the opened groups without regard to order. Two starts for the same group
        // would collapse to one element and fail the check.
        Set<String> opened = new HashSet<>();
        opened.add(shadowOf(app).getNextStartedActivity().getStringExtra("groupId"));
        opened.add(shadowOf(app).getNextStartedActivity().getStringExtra("groupId"));
        assertEquals(new HashSet<>(Arrays.asList(gid, crew)), opened);
    }

    /** The app's meeting start info from Bob, naming the user too when me is given. */
    private static String invite(String bob, String me) {
        // The inviter is always listed and flagged as sender. me is added unflagged, and only when
        // given, and that alone decides whether the invite names the user. The result is the JSON
        // of a meeting-start update.
        List<MeetingInfo.MeetingMember> members = new ArrayList<>();
        for (String uid : me == null ? Arrays.asList(bob) : Arrays.asList(bob, me)) {
            MeetingInfo.MeetingMember m = new MeetingInfo.MeetingMember();
            m.setUid(uid);
            m.setDisplayName(uid.equals(bob) ? "Bob" : "Me");
            m.setSender(uid.equals(bob));
            members.add(m);
        }
        MeetingInfo info = new MeetingInfo();
        info.setGroupUpdateType(MeetingInfo.UPDATE_TYPE_MEETING_START);
        info.setMembers(members);
        return InfoHelpers.toJson(info);
    }

    private static String login(String phone) throws Exception {
        // Registers the account on the test peer and checks that it is valid. It then sets the
        // password and current user, logs in and settles. The returned uid is what invites use to
        // name the user.
        String uid = MtcTestPeer.addUser(phone, "pw", "Me");
        assertTrue(LaunchActivity.isAccountValid(phone));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        settle();
        assertTrue(LoginManager.isLoggedIn());
        return uid;
    }
}
