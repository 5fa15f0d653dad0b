/*
 * Exercises group creation from a picked member list, first with no logged-in session and then
 * logged in. The start helper opens the form through the app's start method, checks the request
 * code, fills in the name and taps next. The create helper waits with settle, then reads the group
 * from the result intent. Each returned group is also looked up in the local repository, so the
 * result must match what was stored.
 */
package com.zenrimex.cyvabex.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.signUpAndLogIn;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.app.Activity;
import android.widget.EditText;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupNewActivityTest {

    /**
     * Logged out, creating fails with a toast; logged in, the named group is created with the
     * picked member and handed back; with no name it is named after its members, creator first.
     */
    @Test
    public void createsTheGroupAndReturnsIt() throws Exception {
        String bob = MtcTestPeer.addUser("+15550000002", "pw", "Bob");
        // No one is logged in yet, so creation fails: the toast shows the failure string and the
        // form stays open.
        ActivityController<GroupNewActivity> failed = start(bob, "Friends");
        settle();
        assertEquals(failed.get().getString(R.string.create_group_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(failed.get().isFinishing());

        signUpAndLogIn("+15550000001");
        GroupEntity named = create(bob, "Friends");
        assertEquals("Friends", named.getName());
        // Two members are expected: the creator and the single picked person.
        assertEquals(2, GroupRepository.findGroupDefault(named.getId()).getMembers().size());

        GroupEntity unnamed = create(bob, "");
        // With an empty name, the members' names are joined by a comma with no space, creator
        // first; the creator's part reads Me.
        assertEquals("Me,Bob", unnamed.getName());
    }

    private static GroupEntity create(String bob, String name) throws Exception {
        GroupNewActivity activity = start(bob, name).get();
        settle();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        GroupEntity group = shadow.getResultIntent().getParcelableExtra("extra_server_group");
        assertNotNull(GroupRepository.findGroupDefault(group.getId()));
        return group;
    }

    /**
     * Returns the controller rather than the activity, so the failing case can inspect the form
     * after settle.
     */
    private static ActivityController<GroupNewActivity> start(String bob, String name) {
        Activity host = Robolectric.setupActivity(Activity.class);
        List<Person> members = new ArrayList<>();
        members.add(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000002"), bob, "Bob"));
        GroupNewActivity.start(host, members, "test");
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        // The form must be started for a result with request code 9001.
        assertEquals(9001, next.requestCode);
        ActivityController<GroupNewActivity> c = Robolectric.buildActivity(GroupNewActivity.class, next.intent).setup();
        ((EditText) c.get().findViewById(R.id.et_group_name)).setText(name);
        c.get().findViewById(R.id.btn_next).performClick();
        return c;
    }
}
