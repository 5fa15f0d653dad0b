/*
 * Logs a test peer in directly through LoginManager, then submits three old and new password pairs
 * to PasswordActivity: a wrong old password, an unchanged one and a valid change. The first two
 * must show a toast and keep the screen open; the last must finish it and store the new password,
 * which then serves a fresh login. submit fills both password fields, taps next and drains the
 * main looper.
 */
package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    /** A logged-in user changes the password: the old one must match, the service then takes the new one. */
    @Test
    public void changePassword() {
        MtcTestPeer.addUser("+16502530004", "secret1", "Cat");
        // Called before setting the password and logging in, in the same order as the login helper
        // in the messaging tests; its result is not checked here.
        LaunchActivity.isAccountValid("+16502530004");
        MtcUeDb.Mtc_UeDbSetPassword("secret1");
        LoginManager.login(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoginManager.isLoggedIn());

        Activity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        submit(activity, "secret2", "secret3");
        assertEquals(activity.getString(R.string.Old_password_incorrect), ShadowToast.getTextOfLatestToast());
        // The same old and new password is refused even though the old one is right.
        submit(activity, "secret1", "secret1");
        assertEquals(activity.getString(R.string.Password_is_the_same), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        submit(activity, "secret1", "secret3");
        assertTrue(activity.isFinishing());
        // The new password is now the stored one; logging out and in again checks that the service
        // accepts it.
        assertEquals("secret3", MtcUeDb.Mtc_UeDbGetPassword());
        LoginManager.logout();
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.login(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoginManager.isLoggedIn());
    }

    private static void submit(Activity activity, String oldPassword, String newPassword) {
        ((TextView) activity.findViewById(R.id.old_password).findViewById(R.id.et_password)).setText(oldPassword);
        ((TextView) activity.findViewById(R.id.new_password).findViewById(R.id.et_password)).setText(newPassword);
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
