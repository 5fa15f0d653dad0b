/*
 * Runs a group call through the test peer: signs up and logs in, creates a group with Bob, starts
 * the call through CallDelegate, builds MultiCallActivity from the intent it started, lets Bob
 * join, then taps the end button.
 */
package com.zenrimex.conf.jccomponent.multicall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.settle;
import static com.zenrimex.cyvabex.TestSession.signUpAndLogIn;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.ui.CallDelegate;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.group.meeting.MeetingManager;
import com.zenrimex.cyvabex.cloud.GroupManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiCallActivityTest {

    /** A group call that a member joined ends with the end button: the screen closes, the call is over. */
    @Test
    public void groupCallEndsCleanly() throws Exception {
        signUpAndLogIn("+15550000001");
        String bob = MtcTestPeer.addUser("+15550000002", "pw", "Bob");
        String gid = GroupManagerTest.createGroup("Team", bob);
        CallDelegate.startGroupCall(Person.create("", gid, "Team"), false, true, null);
        // The activity is built from the intent that startGroupCall handed to the application, so
        // it carries the call's extras.
        MultiCallActivity room = Robolectric.buildActivity(MultiCallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // settle follows each step, so queued work finishes before the next peer event or
        // assertion.
        settle();
        MtcTestPeer.joinMeeting(bob, gid, true);
        settle();

        room.findViewById(R.id.multi_call_button_end).performClick();
        settle();
        assertTrue(room.isFinishing());
        assertFalse(MeetingManager.isInCall());
    }
}
