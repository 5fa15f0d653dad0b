/*
 * Checks the group info screen and its settings screen together, after a two-member group is
 * created on the test peer. Both screens are started through the app's start methods on a plain
 * host. Results are carried back by hand: the settings screen's result code and intent are fed to
 * the info screen with receiveResult, as on a real return. settle runs after each step that loads
 * group data or acts on a result.
 */
package com.zenrimex.cyvabex.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.signUpAndLogIn;
import static com.zenrimex.cyvabex.TestSession.settle;
import static com.zenrimex.cyvabex.cloud.GroupManagerTest.createGroup;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {

    /**
     * The group's info shows its name and members; its settings sheet offers the owner's rows,
     * and leaving there drops the user from the group and hands the group id back. An unknown
     * group opens nothing.
     */
    @Test
    public void showsTheGroupAndLeavesIt() throws Exception {
        signUpAndLogIn("+15550000001");
        String bob = MtcTestPeer.addUser("+15550000002", "pw", "Bob");
        String gid = createGroup("Team", bob);
        Activity host = Robolectric.setupActivity(Activity.class);
        GroupInfoActivity.startGroupInfoForResult(host, "G-unknown", false, 5);
        // For a group id the app has no group for, the start method launches nothing; the other
        // arguments match the later valid call.
        assertNull(shadowOf(host).getNextStartedActivity());

        GroupInfoActivity.startGroupInfoForResult(host, gid, false, 5);
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, open).setup().get();
        settle();
        assertEquals("Team", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        // Two members are expected: the signed-up user and the added peer.
        assertEquals(2, ((RecyclerView) info.findViewById(R.id.recyclerView_members)).getAdapter().getItemCount());

        // Position 3 of the function list opens the settings screen for a result.
        click(info.findViewById(R.id.recyclerView_func), 3);
        Intent settingsIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        GroupInfoSettingsActivity settings = Robolectric.buildActivity(GroupInfoSettingsActivity.class, settingsIntent).setup().get();
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        // Six rows are expected; tapping position 4 leaves the group and finishes the settings
        // screen.
        assertEquals(6, rows.getAdapter().getItemCount());
        click(rows, 4);
        ShadowActivity settingsShadow = shadowOf(settings);
        assertTrue(settings.isFinishing());

        // The shadow's result code and intent are handed to the info screen, which then finishes
        // with the left group's id in its own result.
        shadowOf(info).receiveResult(settingsIntent, settingsShadow.getResultCode(), settingsShadow.getResultIntent());
        settle();
        assertTrue(info.isFinishing());
        assertEquals(gid, shadowOf(info).getResultIntent().getStringExtra("extra_drop_out_group_id"));
    }

    /**
     * measure and a fixed 480 by 2000 layout make the list bind its view holders; without them
     * findViewHolderForAdapterPosition returns null and the click throws.
     */
    private static void click(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

}
