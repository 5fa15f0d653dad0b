/*
 * Runs an ended call and then a fresh main screen under Robolectric, and checks that a rate-us
 * dialog appears when a store app can open the app's details page. A fake store activity is
 * registered first for the market details intent, so that the intent resolves as the "with a store
 * app" case needs. Then the call is answered and ended, background work is settled, and the main
 * activity is set up so that the dialog shows.
 */
package com.zenrimex.cyvabex.call2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.answerBobsCall;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.cyvabex.R;
import com.zenrimex.cyvabex.CallActivity;
import com.zenrimex.cyvabex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogHelperTest {

    /** On a fresh install with a store app, the first call that went well is followed by the rate-us prompt. */
    @Test
    public void goodCallIsFollowedByTheRatingPrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        // The registered URI carries the app's own package id, so only a view intent for this
        // exact details page resolves to the fake store.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), store);
        CallActivity call = answerBobsCall();
        call.findViewById(R.id.call_button_end).performClick();
        // settle flushes background and main-thread work from ending the call, so the call's
        // outcome is recorded before the main screen starts.
        settle();

        Robolectric.buildActivity(MainActivity.class).setup();
        // The first dialog shown is taken as the prompt. Its first list item must be the five-star
        // option.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.Love_it_rate_a_five), prompt.getListView().getAdapter().getItem(0));
    }
}
