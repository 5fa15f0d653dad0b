/*
 * Exercises the call settings screen's preference list. It flips the video-on-mobile-data prompt
 * switch, follows the cellular traffic row to the traffic mode screen, and checks that a Wi-Fi
 * mode saved elsewhere reappears in its row's summary after a pause and resume. Rows are located
 * by preference key through the adapter's position callback, so the test does not depend on row
 * order.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;

import com.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsCallActivityTest {

    /**
     * Call settings: the video prompt on mobile data is a switch, each traffic row opens its own
     * mode screen, and the rows show the modes again when the screen comes back.
     */
    @Test
    public void callSettingsRows() {
        Context c = RuntimeEnvironment.getApplication();
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<SettingsCallActivity> controller = Robolectric.buildActivity(SettingsCallActivity.class).setup();
        SettingsCallActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsCallActivity.SettingsCallFragment fragment = (SettingsCallActivity.SettingsCallFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView list = fragment.getListView();
        // The preference list's adapter implements PreferencePositionCallback, which maps a
        // preference key to its adapter position.
        PreferenceGroup.PreferencePositionCallback positions = (PreferenceGroup.PreferencePositionCallback) list.getAdapter();
        list.measure(0, 0);
        // A 4000-pixel-tall layout makes every row bound, so any key's position yields a view
        // holder.
        list.layout(0, 0, 480, 4000);

        // The prompt starts off, and one click on its row turns it on.
        assertFalse(SettingsCallActivity.isMobileNetPromptForVideoCall(c));
        list.findViewHolderForAdapterPosition(positions.getPreferenceAdapterPosition("settings_mobile_net_prompt_for_video_call")).itemView.performClick();
        assertTrue(SettingsCallActivity.isMobileNetPromptForVideoCall(c));

        list.findViewHolderForAdapterPosition(positions.getPreferenceAdapterPosition("settings_cellular_traffic_mode")).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrafficModeActivity.class.getName(), next.getComponent().getClassName());
        // The cellular row passes mode type 2. TrafficModeActivityTest opens the Wi-Fi screen with
        // 1. The default 0 makes a missing extra fail.
        assertEquals(2, next.getIntExtra("extra_traffic_mode", 0));

        // Saves Wi-Fi mode 0 outside the screen. TrafficModeActivityTest shows mode 0's name is
        // "HD".
        TrafficModeActivity.saveWifiMode(0);
        // Resuming is what makes the fragment reread the modes. The summary is checked only after
        // a pause and resume.
        controller.pause().resume();
        assertEquals("HD", String.valueOf(fragment.findPreference("settings_wifi_traffic_mode").getSummary()));
    }
}
