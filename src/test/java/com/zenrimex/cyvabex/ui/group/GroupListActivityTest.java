/*
 * Checks that the main screen's navigation drawer opens the group list, and that the list shows a
 * group created beforehand on the test peer.
 */
package com.zenrimex.cyvabex.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.signUpAndLogIn;
import static com.zenrimex.cyvabex.TestSession.settle;
import static com.zenrimex.cyvabex.cloud.GroupManagerTest.createGroup;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

    /** The main screen's drawer item "Groups" lists the user's groups. */
    @Test
    public void drawerGroupsListsTheUsersGroups() throws Exception {
        signUpAndLogIn("+15550000001");
        createGroup("Team", MtcTestPeer.addUser("+15550000002", "pw", "Bob"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Fires the drawer item straight through the menu, as a tap would, without opening the
        // drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_groups, 0);
        // idleFor advances the main looper's clock by 250 ms and runs whatever falls due, so a
        // start posted with a delay has happened before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), open.getComponent().getClassName());
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class, open).setup().get();
        // settle lets the list load its groups before the row is looked up by its text.
        settle();
        assertNotNull(MainActivityTest.row(list.findViewById(R.id.recyclerView), "Team"));
    }
}
