/*
 * Drives the login screen's country picker end to end under Robolectric. The login screen starts
 * the picker and a search narrows its list. A row tap sets the picker's result, and that result is
 * fed back to the login screen, which must show both the dial code and the country name.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdPhoneLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryListActivityTest {

    /** The login screen's country row opens the picker; a searched country comes back as the dial code. */
    @Test
    public void pickedCountryFillsTheLoginScreen() {
        // Built with setup(), so the screen has been created, started and resumed, and its views
        // exist before the click.
        Activity login = Robolectric.buildActivity(CyvaBexIdPhoneLoginActivity.class,
                new Intent().putExtra("is_login", true)).setup().get();
        login.findViewById(R.id.country_region).performClick();
        // Robolectric records the picker intent instead of starting it, so the picker is built
        // from that intent; the same object is passed back at receiveResult to match the request.
        Intent pick = shadowOf(login).getNextStartedActivity();
        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, pick).setup().get();

        // Calls the search listener directly rather than typing into a search view; the query must
        // narrow the list to exactly one row.
        list.onQueryTextChange("germ");
        ListView listView = list.findViewById(R.id.list_view);
        assertEquals(1, listView.getAdapter().getCount());
        // The adapter inflates a fresh row with no recycled view, so the click below runs that
        // row's own listener.
        View row = listView.getAdapter().getView(0, null, listView);
        row.findViewById(R.id.ll_country).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("+49", result.getStringExtra("extra_country_code"));

        // Hands the picker's result to the login screen as if the picker had returned; idling the
        // main looper lets any posted UI update run before the fields are read.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+49", ((TextView) login.findViewById(R.id.et_country_code)).getText().toString());
        // The login screen must show the same country name that the tapped row showed, not only
        // the dial code.
        assertEquals(((TextView) row.findViewById(R.id.tv_country_name)).getText().toString(),
                ((TextView) login.findViewById(R.id.tv_country_name)).getText().toString());
    }
}
