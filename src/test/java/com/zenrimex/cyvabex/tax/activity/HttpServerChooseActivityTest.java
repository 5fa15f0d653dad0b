/*
 * Checks the server chooser opened by a long press on LaunchActivity's logo. Choosing the
 * production row must make ApiClient's base URL the production address. A chooser built afresh
 * must then mark production as chosen and hide the test and local-test marks. The chooser is built
 * from the intent the launch screen started, so it gets the same extras the launch screen sends.
 */
package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvabex.R;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.tax.api.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpServerChooseActivityTest {

    /** A long press on the launch logo opens the chooser; the chosen server is the company API's base URL from then on. */
    @Test
    public void chosenServerBecomesTheBaseUrl() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.logo_image_view).performLongClick();
        Intent intent = shadowOf(launch).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(HttpServerChooseActivity.class, intent).setup().get();
        chooser.findViewById(R.id.product_server_layout).performClick();
        // The base URL is read right after the click, so the choice must take effect at once,
        // without restarting anything.
        assertEquals("http://www.production.example:8077", ApiClient.getBaseUrl());

        // A second chooser built from the same intent has to read the stored choice back, which
        // shows it is remembered beyond the first chooser's views.
        chooser = Robolectric.buildActivity(HttpServerChooseActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.product_server_chosen_icon).getVisibility());
        assertEquals(View.INVISIBLE, chooser.findViewById(R.id.test_server_chosen_icon).getVisibility());
        assertEquals(View.INVISIBLE, chooser.findViewById(R.id.local_test_server_chosen_icon).getVisibility());
    }
}
