/*
 * Logs in a new account, taps the account screen's password row through
 * AccountActivityTest.clickRow, and expects the next started activity to be PasswordActivity.
 */
package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zenrimex.cyvabex.login.PasswordActivity;
import com.zenrimex.cyvabex.plus.PremiumManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountPasswordRowTest {

    /** The account rows are usable: "Change password" opens the password screen. */
    @Test
    public void changePasswordRowOpensThePasswordScreen() {
        // Each test logs in its own phone number through PremiumManagerTest.login.
        PremiumManagerTest.login("+15550000112");
        AccountActivity activity = AccountActivityTest.clickRow("password");
        assertEquals(PasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
