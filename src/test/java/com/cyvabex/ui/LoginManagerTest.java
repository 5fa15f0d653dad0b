/*
 * Drives LoginManager's auth-code limit under Robolectric: one refused request, then five accepted
 * ones run on the main looper, then request times written straight into the default shared
 * preferences to check the wait and the 65-minute window.
 */
package com.cyvabex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.zenrimex.cyvabex.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /** Five accepted code requests within 65 minutes block the next one; a refused request does not count. */
    @Test
    public void codeRequestsAreLimited() {
        LaunchActivity.isAccountValid("");
        LoginManager.startClient();
        LoginManager.requestAuthCode("sms");
        // Idling the main looper lets the request's result arrive before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginManager.State.ERROR_AUTH_CODE, LoginManager.getState());

        LaunchActivity.isAccountValid("+16502530006");
        LoginManager.startClient();
        // All five passes succeed only if the refused request above was not counted; otherwise the
        // fifth check would already fail.
        for (int i = 0; i < 5; i++) {
            assertTrue(LoginManager.canRequestAuthCode());
            LoginManager.requestAuthCode("sms");
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(LoginManager.canRequestAuthCode());

        // The wait runs from the oldest request; requests older than 65 minutes no longer count.
        long now = System.currentTimeMillis();
        // The oldest time is 49.5 minutes ago, so it leaves the 65-minute window in 15.5 minutes,
        // and the expected 15 shows the wait is rounded down. The list is not in time order.
        requestedAt(now - minutes(50) + 30000, now - minutes(20), now - minutes(30), now - minutes(10), now - minutes(5));
        assertEquals(15, LoginManager.getRetryAfterMinutes());
        // At 66 minutes the first entry is outside the window, which leaves four requests, below
        // the limit of five.
        requestedAt(now - minutes(66), now - minutes(20), now - minutes(30), now - minutes(10), now - minutes(5));
        assertTrue(LoginManager.canRequestAuthCode());
    }

    private static long minutes(int n) {
        // Returns milliseconds as a long, so the subtractions from currentTimeMillis stay in long
        // arithmetic.
        return n * 60000L;
    }

    private static void requestedAt(long... times) {
        StringBuilder sb = new StringBuilder();
        for (long t : times) {
            sb.append(t).append(';');
        }
        // Overwrites the history the five real requests stored, each time followed by ';'; commit
        // writes before returning, so the next check sees exactly these times.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_request", sb.toString()).commit();
    }
}
