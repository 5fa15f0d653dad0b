/*
 * Adds Bob as a friend through the service and refreshes the Friends tab, then taps Bob's row. It
 * checks that the opened profile is laid out on screen with his name and the actions card, and
 * that Message starts the chat.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.im.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoFromFriendsTabTest {

    /** A friend's row on the Friends tab opens the profile, drawn with the name and actions; Message opens the chat. */
    @Test
    public void friendsRowOpensTheProfile() throws Exception {
        String bob = MtcTestPeer.addUser("bob7", "pw", "Bob");
        TestSession.signUpAndLogIn("15550601");
        // The relation is created before the main screen exists; onRefresh then pulls it into the
        // tab.
        assertEquals(0, MtcBuddy.Mtc_BuddyAddRelation(0, 13, bob, "Bob", null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_index", 3)).setup().get();
        FriendsFragment friends = (FriendsFragment) main.tabFragments.get(3);
        friends.onRefresh();
        TestSession.settle();
        // Tapping the row only records a start request, and the profile is built from that intent.
        MainActivityTest.row(friends.getRecyclerView(), "Bob").performClick();
        // visible() attaches and shows the window so views are laid out, which the on-screen
        // checks below depend on.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = info.findViewById(R.id.tv_name);
        assertEquals("Bob", name.getText().toString());
        // getGlobalVisibleRect is true only when part of the view is within the visible window, so
        // both the name and the actions card must really be drawn.
        assertTrue(name.getGlobalVisibleRect(new Rect()) && info.findViewById(R.id.cardView_function).getGlobalVisibleRect(new Rect()));

        info.findViewById(R.id.tvMessage).performClick();
        // Message from a friend's profile must start the chat screen directly.
        assertEquals(MessageActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
