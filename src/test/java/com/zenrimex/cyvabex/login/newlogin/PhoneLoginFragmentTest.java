/*
 * Follows a phone-number login from the launch screen to the main screen. After the phone-state
 * permission is granted and a user whose ID is the full number is added, the test taps login on
 * LaunchActivity and builds the login activity from the intent it started. A wrong password must
 * bring up the password-error dialog, and the country code field is then checked for its editing
 * behaviour. A correct submit must finish the screen with RESULT_OK. That result is fed back to
 * LaunchActivity, which must start MainActivity. The main screen must stay open, must not restart
 * the launch flow, and must show a bottom bar with four tabs. submit fills in the code, phone and
 * password, taps next and drains the looper.
 */
package com.zenrimex.cyvabex.login.newlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.main.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginFragmentTest {

    /**
     * A signed-up user logs in from the launch screen; the main screen then stays, with its four tabs. A country code
     * typed digit by digit keeps its order.
     */
    @Test
    public void loginOpensTheMainScreen() {
        MtcTestPeer.addUser("+16502530000", "secret1", "Ann");
        // The permission is granted before any activity is built, so the launch screen has it from
        // its first lifecycle call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.btn_login).performClick();
        Intent loginIntent = shadowOf(launch).getNextStartedActivity();
        CyvaBexIdPhoneLoginActivity login = Robolectric.buildActivity(CyvaBexIdPhoneLoginActivity.class, loginIntent).setup().get();

        // A wrong password is refused with the password message.
        submit(login, "+1", "6502530000", "wrong1");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.Password_error_description), message.getText().toString());
        assertFalse(login.isFinishing());

        // A code typed over the field, digit by digit, keeps the digits' order.
        EditText code = login.findViewById(R.id.et_country_code);
        // Replacing all the text with "8" and then inserting "6" at the cursor mimics typing two
        // digits. The expected "+86" requires the field to put back a leading plus and to leave
        // the cursor after the 8, so that the 6 lands after it and not before.
        code.getText().replace(0, code.length(), "8");
        code.getText().insert(code.getSelectionStart(), "6");
        assertEquals("+86", code.getText().toString());

        // The same helper sets the code back to "+1" before the correct password is sent.
        submit(login, "+1", "6502530000", "secret1");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Robolectric does not pass a finished activity's result to the activity that started it,
        // so the result is handed back by hand.
        shadowOf(launch).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Intent mainIntent = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertFalse(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        // Either nothing was started, or the started intent is not the launch action, so the main
        // screen did not send the logged-in user back to launch.
        assertTrue(next == null || !LaunchActivity.ACTION_LAUNCH.equals(next.getAction()));
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        // mTabs is read directly from another package, so it must stay public for this check.
        assertEquals(4, bar.mTabs.size());
        assertTrue(bar.isShown());
    }

    private static void submit(Activity login, String code, String phone, String password) {
        ((TextView) login.findViewById(R.id.et_country_code)).setText(code);
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
