/*
 * Checks the privacy screen's two rows on a freshly logged-in profile. The first row toggles the
 * profile's block-strangers flag on and then off, and the second starts the blacklist screen. The
 * preference list is measured and laid out by hand so that its row views exist before they are
 * clicked.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.plus.PremiumManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /** Blocking strangers is a profile property that the switch turns on and off; the list opens the blacklist. */
    @Test
    public void blockStrangersFollowsTheSwitch() {
        PremiumManagerTest.login("+15550000101");
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Idling lets the preference fragment attach before it is looked up by container id.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((PrivacyActivity.PrivacyFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content)).getListView();
        list.measure(0, 0);
        // Without a layout pass, findViewHolderForAdapterPosition returns null for every row.
        list.layout(0, 0, 480, 1600);
        // A new login starts with strangers allowed.
        assertFalse(ProfileManager.getInstance().isBlockStrangers());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first toggle is asserted only after 1100 ms of main-looper time pass, while the
        // second, switching it back, is asserted at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(ProfileManager.getInstance().isBlockStrangers());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(ProfileManager.getInstance().isBlockStrangers());

        // Row 1 is expected to start the blacklist screen directly rather than for a result.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(BlacklistActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
