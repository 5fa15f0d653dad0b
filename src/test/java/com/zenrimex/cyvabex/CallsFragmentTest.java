/*
 * Checks the calls tab after calls placed before the user ever logged in: the test peer makes one
 * call from Carol and two from Dan, the user logs in, and the list rows, the avatar click, the
 * read marking and the tab badge are checked against Realm.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.CallLogFormatter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallsFragmentTest {

    /**
     * A call missed while logged out is listed after login as missed, by caller, dated by its start;
     * the avatar opens the caller's profile; a tap on the row marks the caller's calls read and clears
     * the caller's count, in the row and the tab; another caller's row keeps its count.
     */
    @Test
    public void missedCallIsListedWithTheCaller() throws Exception {
        String dan = MtcTestPeer.addUser("dan3", "pw", "Dan");
        String carol = MtcTestPeer.addUser("carol3", "pw", "Carol");
        String me = MtcTestPeer.addUser("15550800", "secret1", "Me");
        MtcTestPeer.call(carol, me, false);
        // Taken just before Dan's calls and rounded down to a whole second; Dan's row must show
        // the same text that formatCallTime gives for this value.
        long start = System.currentTimeMillis() / 1000 * 1000;
        MtcTestPeer.call(dan, me, false);
        MtcTestPeer.call(dan, me, false);
        MainActivityTest.logInAs("15550800");
        // Only Dan gets a relation here, yet Carol's row is also expected below.
        MtcBuddy.Mtc_BuddyAddRelation(0, 13, dan, "Dan", "{\"Phone\":\"+15550000990\"}");
        // tab_index 1 opens the calls tab, whose fragment is the second entry of tabFragments.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_index", 1)).setup().get();
        RecyclerView list = ((CallsFragment) main.tabFragments.get(1)).getView().findViewById(R.id.recycler_view);

        TestSession.settle();
        assertTrue(MainActivityTest.row(list, "Dan") != null);
        View row = MainActivityTest.row(list, "Dan");
        // The time field shows Missed in place of a duration.
        assertEquals(main.getString(R.string.Missed), ((TextView) row.findViewById(R.id.call_log_item_time)).getText().toString());
        assertEquals(CallLogFormatter.formatCallTime(main, start, false),
                ((TextView) row.findViewById(R.id.call_log_item_date)).getText().toString());

        // The thumbnail is set on Dan's ServerFriend inside a Realm transaction, so the Person
        // sent to InfoActivity carries it as avatarSmall.
        RealmManager.getDefaultRealm().executeTransaction(realm -> realm.where(ServerFriend.class)
                .equalTo("uid", dan).findFirst().setThumbnailUrl("http://localhost/dan.png"));
        row.findViewById(R.id.call_log_item_avatar).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("http://localhost/dan.png", ((Person) info.getParcelableExtra("person")).avatarSmall);

        row.performClick();
        // Idling 300 ms of main-looper time lets the click's delayed work run; the read flag is
        // then awaited rather than asserted at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSession.await(() -> RealmManager.getDefaultRealm().where(CallLog.class)
                .equalTo("uid", dan).equalTo("read", false).count() == 0);
        TestSession.settle();
        // INVISIBLE, not GONE, is the cleared state of the count.
        assertEquals(View.INVISIBLE, MainActivityTest.row(list, "Dan").findViewById(R.id.call_log_unread_count).getVisibility());
        // Carol's single call stays unread, and the tab badge, the second child of the bottom bar,
        // shows the same 1.
        assertEquals("1", ((TextView) MainActivityTest.row(list, "Carol").findViewById(R.id.call_log_unread_count)).getText().toString());
        assertTrue(MainActivityTest.shows(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildAt(1), "1"));
    }
}
