/*
 * Opens the traffic mode screen for Wi-Fi, as call settings would, and taps through its radio
 * rows. The test checks that only the Wi-Fi mode changes, that mode 0 is named "HD", that the
 * cellular mode read at the start is untouched, and that exactly one radio stays checked. The list
 * is laid out by hand before its rows are read.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrafficModeActivityTest {

    /**
     * The Wi-Fi screen (as Call settings opens it) starts on the default mode; a tap saves the
     * Wi-Fi mode alone and leaves one button checked.
     */
    @Test
    public void wifiModeIsSavedApartFromCellular() {
        Context c = RuntimeEnvironment.getApplication();
        // The cellular mode is read first so it can be compared after the Wi-Fi taps.
        int cellular = TrafficModeActivity.getCellularMode(c);
        // Extra value 1 selects the Wi-Fi screen.
        Intent intent = new Intent(c, TrafficModeActivity.class).putExtra("extra_traffic_mode", 1);
        TrafficModeActivity activity = Robolectric.buildActivity(TrafficModeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TrafficModeActivity.TrafficModeFragment fragment = (TrafficModeActivity.TrafficModeFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView list = fragment.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(1, TrafficModeActivity.getWifiMode(c));
        // Before any tap, the stored Wi-Fi mode and the checked radio are both the default, 1.
        assertTrue(radio(list, 1).isChecked());

        // Row positions equal mode values, so tapping row 2 stores mode 2.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, TrafficModeActivity.getWifiMode(c));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, TrafficModeActivity.getWifiMode(c));
        assertEquals("HD", TrafficModeActivity.getWifiModeName(c));
        assertEquals(cellular, TrafficModeActivity.getCellularMode(c));
        list.measure(0, 0);
        // Measuring and laying out again rebinds the rows, so the radios reflect the last stored
        // mode rather than their earlier state.
        list.layout(0, 0, 480, 1600);
        assertTrue(radio(list, 0).isChecked());
        // Exactly one radio is checked: row 0 is checked while rows 1 and 2 are not.
        assertTrue(!radio(list, 1).isChecked() && !radio(list, 2).isChecked());
    }

    /**
     * Reads the radio_button inside the row's view holder, so the row must already be laid out.
     */
    private static RadioButton radio(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.radio_button);
    }
}
