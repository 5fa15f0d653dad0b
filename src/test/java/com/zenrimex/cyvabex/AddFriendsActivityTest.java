/*
 * Checks the add-friends hub opened with scenario 1: after a login it lays the list out by hand,
 * clicks each entry and reads which activity the click started, with the contacts entry tried both
 * before and after the permission is granted.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsActivityTest {

    /**
     * Clicks the item with the given id, drains the main looper, and returns the class name of the
     * next started activity, or null when none started.
     */
    private static String clickAndGetStarted(AddFriendsActivity activity, RecyclerView list, int id) {
        list.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The hub's entries open the ID search and the phone search; finding contacts first asks for
     * the contacts permission and opens the contacts once it is held.
     */
    @Test
    public void hubEntriesOpenTheSearches() {
        MainActivityTest.logIn("15551000");
        AddFriendsActivity activity = Robolectric.buildActivity(AddFriendsActivity.class,
                new Intent().putExtra("scenario", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list is measured and laid out at 480 by 1600 pixels so its rows are bound and can be
        // found by id.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        assertEquals(SearchCyvabexIdActivity.class.getName(), clickAndGetStarted(activity, list, R.id.item_add_friends_by_cyvabex_id));
        assertEquals(SearchPhoneActivity.class.getName(), clickAndGetStarted(activity, list, R.id.item_add_friends_by_search));

        list.findViewById(R.id.item_add_friends_by_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
        // Any starts queued so far are dropped, so the helper's next read sees only the start that
        // follows the granted permission.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals(FindContactsActivity.class.getName(), clickAndGetStarted(activity, list, R.id.item_add_friends_by_contacts));
    }
}
