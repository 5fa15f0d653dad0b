/*
 * Starts MainActivity with no user and checks it hands off to the launch screen through an action
 * intent, which the package manager must resolve to LaunchActivity. It then builds that screen
 * from the same intent, checks the login and sign-up buttons, and taps login to see the phone
 * login screen opened in login mode.
 */
package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdPhoneLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** A fresh install: the launcher finds no user and opens the launch screen, which offers login. */
    @Test
    public void freshInstallEndsOnTheLaunchScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The hand-off is an implicit action, so the next assertion resolves it to confirm
        // LaunchActivity is its target.
        assertEquals("com.zenrimex.cyvabex.action.LAUNCH", next.getAction());
        assertEquals(LaunchActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        TextView login = launch.findViewById(R.id.btn_login);
        TextView signup = launch.findViewById(R.id.btn_signup);
        // The login button's text is compared with the string resource, so the check follows the
        // active locale.
        assertEquals(launch.getString(R.string.Log_in), login.getText().toString());
        assertTrue(signup.isShown());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        login.performClick();
        Intent loginIntent = shadowOf(launch).getNextStartedActivity();
        assertEquals(CyvaBexIdPhoneLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The is_login extra marks the login path; VerifyActivityTest builds the phone login
        // screen with the same extra.
        assertTrue(loginIntent.getBooleanExtra("is_login", false));
    }
}
