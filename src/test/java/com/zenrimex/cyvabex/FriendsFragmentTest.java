/*
 * Checks that the friends tab starts empty. After a relation is added directly on the test
 * service, a refresh must bring that friend in, hide the empty view and show the list with the
 * friend's row.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcTestPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    /** A friend added on the service (from another device) shows in the friends tab after a pull to refresh. */
    @Test
    public void pullToRefreshBringsTheServersFriends() throws Exception {
        // addUser returns the uid of the new service user, which later becomes the relation
        // target.
        String bob = MtcTestPeer.addUser("bob8", "pw", "Bob");
        MainActivityTest.logIn("15550500");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_index", 3)).setup().get();
        // Idling lets the tab's first load finish, so the empty view is checked after that load.
        shadowOf(Looper.getMainLooper()).idle();
        FriendsFragment friends = (FriendsFragment) main.tabFragments.get(3);
        assertEquals(View.VISIBLE, friends.mViewEmpty.getVisibility());

        // Adds the relation through the service API, outside the UI; a return value other than 0
        // stops the test here.
        assertEquals(0, MtcBuddy.Mtc_BuddyAddRelation(0, 13, bob, "Bob", null));
        // onRefresh is called directly in place of a swipe gesture, and settle below waits for its
        // reply.
        friends.onRefresh();
        RecyclerView list = friends.getRecyclerView();
        TestSession.settle();
        assertTrue(list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, friends.mViewEmpty.getVisibility());
        assertNotNull(MainActivityTest.row(list, "Bob"));
    }
}
