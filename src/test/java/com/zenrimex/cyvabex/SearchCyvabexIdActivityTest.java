/*
 * Checks the add-by-ID screen. The search helper types an ID into search_view and advances the
 * main looper, and the result area shows either a not-found text or a user row with an action
 * button. Pressing Add stores a ServerFriend in the default Realm. The test then reads that friend
 * back and resolves it again through ServerFriendManager.getOrCreateRelation, by a URI built from
 * its stored ID.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchCyvabexIdActivityTest {

    private static void search(SearchCyvabexIdActivity activity, String id) {
        ((EditText) activity.findViewById(R.id.search_view)).setText(id);
        // 600 ms of looper time lets any lookup that the text change posted with a delay run
        // before the result views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** An ID is looked up as typed, in any case; Add makes the user a friend; an unknown ID is not found. */
    @Test
    public void searchAnIdAndAddTheUser() {
        // The first argument here is the account ID "bob7", not a phone number, so the search
        // below looks up exactly this string.
        String bob = MtcTestPeer.addUser("bob7", "pw", "Bob");
        MainActivityTest.logIn("15550400");
        SearchCyvabexIdActivity activity = Robolectric.buildActivity(SearchCyvabexIdActivity.class).setup().get();
        assertEquals(activity.getString(R.string.Add_by_CyvaBex_ID), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TextView primary = activity.findViewById(R.id.tv_result_primary);

        // An ID with no account fills the primary result text with User_not_found.
        search(activity, "nobody9");
        assertEquals(activity.getString(R.string.User_not_found), primary.getText().toString());

        // "Bob7" differs from the registered "bob7" only in letter case and still finds the user.
        search(activity, "Bob7");
        assertTrue(activity.findViewById(R.id.item_common_with_action).isShown());
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.text_primary)).getText().toString());
        TextView add = activity.findViewById(R.id.button);
        assertEquals(activity.getString(R.string.Add), add.getText().toString());

        // Idling after the click lets the add's main-thread callback set text_result before it is
        // read.
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.Added), ((TextView) activity.findViewById(R.id.text_result)).getText().toString());
        ServerFriend friend = RealmManager.getDefaultRealm().where(ServerFriend.class).equalTo("uid", bob).findFirst();
        assertEquals(13, friend.getRelationType());
        // The friend is found again by the ID's uri, as a scanned code names it.
        assertEquals(bob, ServerFriendManager.getOrCreateRelation(RealmManager.getDefaultRealm(), null,
                MtcUser.Mtc_UserFormUri(1, friend.getCyvabexId()), false, null, null, false).getUid());
    }
}
