/*
 * Checks the sounds settings list. The vibrate-when-ringing row inverts RingtonePlayer's stored
 * flag, and each of the three ringtone rows starts RingtonesActivity with its own type. Rows are
 * found by key through the adapter's PreferencePositionCallback after a manual layout tall enough
 * to bind them all.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.ui.RingtonePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundsActivityTest {

    /** The vibrate switch sets ringing vibration; each ringtone row opens the picker for its own kind of call. */
    @Test
    public void vibrateSwitchAndRingtonePickers() {
        SoundsActivity activity = Robolectric.buildActivity(SoundsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((SoundsActivity.SoundsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content)).getListView();
        PreferenceGroup.PreferencePositionCallback positions = (PreferenceGroup.PreferencePositionCallback) list.getAdapter();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // The flag is read first, so the test holds whichever value is stored and only expects it
        // inverted.
        boolean vibrate = RingtonePlayer.isVibrateWhenRinging();

        list.findViewHolderForAdapterPosition(positions.getPreferenceAdapterPosition("settings_vibrate_when_ringing")).itemView.performClick();
        assertEquals(!vibrate, RingtonePlayer.isVibrateWhenRinging());

        // The array order defines the expected type: voice call 0, video call 1, group call
        // invitation 2.
        String[] keys = {"settings_incoming_voice_call", "settings_incoming_video_call", "settings_group_call_invitation"};
        for (int type = 0; type < keys.length; type++) {
            list.findViewHolderForAdapterPosition(positions.getPreferenceAdapterPosition(keys[type])).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(RingtonesActivity.class.getName(), next.getComponent().getClassName());
            // A default of -1 makes a missing extra fail instead of matching type 0.
            assertEquals(type, next.getIntExtra("extra_ringtone_type", -1));
        }
    }
}
