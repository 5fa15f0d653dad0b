/*
 * Checks that starting a group call through CallDelegate opens the multi-party screen on the
 * group's room id. Once that screen is set up, MeetingManager must hold the picked members as
 * invited. The group comes from createGroup with one peer, and its stored members are passed as
 * the picked list. login registers and signs in a fresh account and returns its uid, so the test
 * can check that the user is left out of the invited list.
 */
package com.zenrimex.cyvabex.group.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.settle;
import static com.zenrimex.cyvabex.cloud.GroupManagerTest.createGroup;

import android.app.Application;
import android.content.Intent;

import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.conf.jccomponent.multicall.MultiCallActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingManagerTest {

    /**
     * Starting a group call with picked members opens the multi-party screen on the group's room,
     * and once the user is in the room the picked members (not the user) are invited.
     */
    @Test
    public void groupCallOpensTheRoomAndInvitesThePicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = login("+15550000001");
        String bob = MtcTestPeer.addUser("+15550000002", "pw", "Bob");
        String gid = createGroup("Team", bob);
        GroupEntity group = GroupRepository.findGroupDefault(gid);

        // The person has an empty URI and the group id as its uid. false and true are passed as
        // given, and the repository's members are copied into a new list.
        CallDelegate.startGroupCall(Person.create("", gid, group.getName()), false, true,
                new ArrayList<ServerMember>(group.getMembers()));
        // startGroupCall only starts the activity. Nothing is in the room until the recorded
        // intent is built into an activity below.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(MultiCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(gid, call.getStringExtra("extra_room_id"));

        // Setting up the activity from the recorded intent enters the room. settle lets the
        // invites to picked members go out.
        Robolectric.buildActivity(MultiCallActivity.class, call).setup();
        settle();
        assertTrue(MeetingManager.isInCall());
        // getAllMembers is read once the call is live. The picked peer must appear in it and the
        // user's own uid must not.
        List<String> invited = new ArrayList<>();
        for (ServerMember m : MeetingManager.getAllMembers()) {
            invited.add(m.getUid());
        }
        // The invited list's string is the failure message, so a failing run shows who was
        // invited.
        assertTrue(invited.toString(), invited.contains(bob));
        assertTrue(invited.toString(), !invited.contains(me));
    }

    private static String login(String phone) throws Exception {
        // Registers the account on the test peer and checks that it is valid, then sets the
        // password and current user. It logs in and settles, and returns the uid so the test can
        // tell the user apart from invitees.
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
