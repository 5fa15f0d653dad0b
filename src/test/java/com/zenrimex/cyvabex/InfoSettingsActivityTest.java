/*
 * Walks the blacklist flow from a profile. The profile opens its settings sheet, the Add to
 * blacklist row is tapped, and the sheet's result goes back to the profile. The profile then asks
 * for confirmation, and the confirmed block is checked both on screen and in the local database.
 * Each hop between activities is done by hand: the recorded intent is taken, and results are
 * passed back through receiveResult.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.friend.ServerFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InfoSettingsActivityTest {

    /** From a profile's settings sheet, Add to blacklist asks to confirm, then blocks the user. */
    @Test
    public void addToBlacklistBlocksTheUserAfterConfirmation() throws Exception {
        String fay = MtcTestPeer.addUser("fay4", "pw", "Fay");
        MainActivityTest.logIn("15551200");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The profile is built from the account fay4 and the uid returned by addUser, so the block
        // targets that user.
        InfoActivity.start(caller, Person.create(MtcUser.Mtc_UserFormUri(3, "fay4"), fay, "Fay"), "search_cyvabex_id", "SearchCyvaBexIdActivity");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        info.findViewById(R.id.tvSettings).performClick();
        // The sheet is built from the intent the profile recorded, and the same intent is used
        // below to return the sheet's result.
        Intent sheetIntent = shadowOf(info).getNextStartedActivity();
        InfoSettingsActivity sheet = Robolectric.buildActivity(InfoSettingsActivity.class, sheetIntent).setup().get();
        RecyclerView items = sheet.findViewById(R.id.recyclerView);
        MainActivityTest.row(items, sheet.getString(R.string.Add_to_blacklist)).performClick();
        // Tapping the row finishes the sheet with a result instead of acting at once.
        assertTrue(sheet.isFinishing());
        // Passes on the code and intent the sheet actually set, not values made up by the test.
        shadowOf(info).receiveResult(sheetIntent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        // 200 ms of looper time lets the profile process that result and start the confirm screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent confirm = shadowOf(info).getNextStartedActivity();
        assertEquals(BasicConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // Returning OK from the confirm screen is the user's confirmation.
        shadowOf(info).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        TextView state = info.findViewById(R.id.tv_add_friend);
        // settle lets the block request finish before the label is read.
        TestSession.settle();
        assertTrue(info.getString(R.string.blocked).contentEquals(state.getText()));
        // The friend record stored for Fay in the default Realm must have relation type 16 after
        // blocking.
        assertEquals(16, RealmManager.getDefaultRealm().where(ServerFriend.class).equalTo("uid", fay).findFirst().getRelationType());
    }
}
