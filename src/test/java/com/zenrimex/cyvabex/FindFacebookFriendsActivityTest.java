/*
 * Opens the Facebook friends screen for a freshly signed-up user who has no Facebook session. It
 * checks that the refresh spinner stops and that the list shows its empty-state row.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindFacebookFriendsActivityTest {

    /** Nobody is signed in to Facebook here: the screen's request is answered with no friends and it shows its empty state. */
    @Test
    public void noFacebookUserEndsOnTheEmptyState() throws Exception {
        TestSession.signUpAndLogIn("+15550700");
        FindFacebookFriendsActivity activity = Robolectric.buildActivity(FindFacebookFriendsActivity.class).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        // settle lets the screen's friends request and its reply run before the spinner is read.
        TestSession.settle();
        assertFalse(refresh.isRefreshing());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // MainActivityTest.row finds a list row by its text; the empty state is itself a row of
        // the recycler view, not a separate view.
        assertNotNull(MainActivityTest.row(list, activity.getString(R.string.No_facebook_friends)));
    }
}
