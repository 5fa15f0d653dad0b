/*
 * Checks friend search from the main screen: Bob is added as a friend through the buddy API and
 * pulled into Realm, MainActivity's onSearch starts ChooseUserActivity, and queries sent to its
 * fragment decide whether Bob's row appears; a click on the row's avatar starts InfoActivity for
 * Bob.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseUserActivityTest {

    /** The main screen's search lists the friends that match the query; a friend's avatar opens the profile. */
    @Test
    public void searchFiltersTheFriends() throws Exception {
        String bob = MtcTestPeer.addUser("bob9", "pw", "Bob");
        MainActivityTest.logIn("15551100");
        assertEquals(0, MtcBuddy.Mtc_BuddyAddRelation(0, 13, bob, "Bob", null));
        // refreshFromServer copies the server's friends into Realm, and settle lets it finish
        // before the count is read.
        ServerFriendManager.refreshFromServer(0, null);
        TestSession.settle();
        assertTrue(RealmManager.getDefaultRealm().where(ServerFriend.class)
                .equalTo("uid", bob).equalTo("relationType", 13).count() == 1);

        // onSearch is called with a null argument and only records the next start, which is then
        // built by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onSearch(null);
        Intent search = shadowOf(main).getNextStartedActivity();
        ChooseUserActivity activity = Robolectric.buildActivity(ChooseUserActivity.class, search).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is taken as the first one the activity's fragment manager holds.
        ChooseUserFragment fragment = (ChooseUserFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);

        // zz matches nothing and bo matches Bob, so the row disappears and then comes back, which
        // also shows matching ignores case.
        fragment.onQueryTextChange("zz");
        TestSession.settle();
        assertTrue(MainActivityTest.row(list, "Bob") == null);
        fragment.onQueryTextChange("bo");
        TestSession.settle();
        assertTrue(MainActivityTest.row(list, "Bob") != null);
        View avatar = MainActivityTest.row(list, "Bob").findViewById(R.id.avatar);
        avatar.performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(bob, ((Person) info.getParcelableExtra("person")).uid);
        // The search screen stays open while the profile starts.
        assertFalse(activity.isFinishing());
    }
}
