/*
 * Drives AccountActivity's preference rows. clickRow builds the activity and taps the row for a
 * preference key. row drains the looper so the preference fragment's list is filled, asks the
 * adapter for the key's position, then measures and lays out the RecyclerView on a 480 by 8000
 * pixel area so that the row has a view holder. The test taps log_out, accepts the confirmation,
 * and expects the session to end and MainActivity to start with fromManualLogout set.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.plus.PremiumManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /** Log out from the account screen: after the confirmation the user is logged out and the main screen restarts. */
    @Test
    public void logOutEndsTheSession() {
        PremiumManagerTest.login("+15550000111");
        AccountActivity activity = clickRow("log_out");
        assertEquals(activity.getString(R.string.Account), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginManager.isLoggedIn());
        // The restart is looked up among the starts recorded on the application and not on the
        // account activity.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // getBooleanExtra defaults to false, so a missing extra fails the check.
        assertTrue(main.getBooleanExtra("fromManualLogout", false));
    }

    /** Opens the account screen and taps the row of the key. */
    static AccountActivity clickRow(String key) {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        row(activity, key).performClick();
        return activity;
    }

    /** The account screen's row of the key. */
    static View row(AccountActivity activity, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((AccountActivity.AccountPreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content)).getListView();
        // The adapter is cast to PreferencePositionCallback to turn the key into an adapter
        // position.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.measure(0, 0);
        // The tall layout area lets rows far down the list get view holders. A row that was not
        // laid out would make findViewHolderForAdapterPosition return null, and itemView would
        // then throw.
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
