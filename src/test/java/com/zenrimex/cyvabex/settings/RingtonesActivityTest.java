/*
 * Checks the ringtone picker for ringtone type 1 across three rounds that share stored state. An
 * unpaid VIP pick leaves the stored tone unchanged and shows a subscription prompt. A free pick is
 * saved and closes the screen. After a premium state is stored, the VIP pick is saved too. Each
 * round opens a fresh activity with open and makes its choice with pick, so every assertion reads
 * the tone through RingtonePlayer rather than from screen state.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.ui.RingtonePlayer;
import com.zenrimex.cyvabex.plus.PlusDialogFragment;
import com.zenrimex.cyvabex.plus.PremiumManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtonesActivityTest {

    /**
     * The type extra chooses which kind of call's tone is edited. SoundsActivityTest shows rows
     * opening this screen with 0, 1 and 2.
     */
    private static RingtonesActivity open(int type) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, RingtonesActivity.class).putExtra("extra_ringtone_type", type);
        RingtonesActivity activity = Robolectric.buildActivity(RingtonesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Lays the list out tall enough for the rows to get view holders, clicks one, then confirms
     * with Done and idles so any resulting fragment or finish is processed before assertions.
     */
    private static void pick(RingtonesActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(activity).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A VIP tone asks an unpaid user to subscribe and keeps the old tone; a free tone is saved
     * at once, and a premium user may keep the VIP tone.
     */
    @Test
    public void vipToneNeedsASubscription() {
        Context context = RuntimeEnvironment.getApplication();
        // The stored tone is captured first so the refused VIP pick can be shown to leave it
        // untouched.
        String before = RingtonePlayer.getRingtone(context, 1);

        RingtonesActivity activity = open(1);
        pick(activity, 0);
        // Row 0 is the VIP tone. For an unpaid user Done leaves the screen open and adds
        // activityResultHandler as a fragment, which the test takes as the subscription prompt.
        assertNotNull(activity.activityResultHandler);
        assertTrue(activity.getSupportFragmentManager().getFragments().contains(activity.activityResultHandler));
        assertFalse(activity.isFinishing());
        assertEquals(before, RingtonePlayer.getRingtone(context, 1));

        activity = open(1);
        pick(activity, 1);
        assertTrue(activity.isFinishing());
        // Row 1 is a free tone, so Done stores "a_journey.wav" and finishes.
        assertEquals("a_journey.wav", RingtonePlayer.getRingtone(context, 1));

        // Stores a monthly premium state expiring 86,400,000 ms, or one day, from now. It
        // persists, so the next open sees a paying user.
        PremiumManager.savePremiumState(context, "com.cyvabex.android.premium.monthly",
                System.currentTimeMillis() + 86400000L);
        activity = open(1);
        pick(activity, 0);
        assertTrue(activity.isFinishing());
        // Row 0's tone, "music_box.wav", is now saved instead of prompting.
        assertEquals("music_box.wav", RingtonePlayer.getRingtone(context, 1));
    }
}
