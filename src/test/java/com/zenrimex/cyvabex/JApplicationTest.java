/*
 * Drives one session against the fake service peer and checks what the application does around it.
 * Login writes language, version and time zone to the profile, stores the logged-in user in the
 * "status" preferences and sets the push app id. A resumed activity marks the app as foreground
 * until a delay after pause. Logout clears what login set. The steps must run in this order,
 * because the logout checks read the same preferences and push id that login filled.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LanguageUtils;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.mipush.MiPushConfigurator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class JApplicationTest {

    /**
     * Login puts language, version and time zone on the profile, each under its own key, and starts push; a screen
     * brings the client to the foreground until 30 s after it is left; logout undoes the login.
     */
    @Test
    public void loginForegroundAndLogoutFollowUps() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The user must exist on the peer before isAccountValid can report it valid.
        MtcTestPeer.addUser("+15550000101", "pw", "Me");
        assertTrue(LaunchActivity.isAccountValid("+15550000101"));
        // Same password that addUser registered, so that login(1) can authenticate.
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        // Records the profile's current user; the assertion on "login_user" below compares the
        // stored value against it.
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        // settle() runs the queued login work; the assertions after it would otherwise see a
        // half-finished login.
        settle();
        assertTrue(LoginManager.isLoggedIn());

        JSONObject profile = ProfileManager.getInstance().profile;
        assertEquals(LanguageUtils.getLocale(app).getLanguage(), profile.optString("Basic.Lang"));
        // Raw offset in whole seconds, without daylight saving: for UTC+8 it is 28800000 ms /
        // 1000, which gives "28800".
        assertEquals(String.valueOf(TimeZone.getDefault().getRawOffset() / 1000), profile.optString("Public.TimeZone"));
        assertTrue(profile.optString("Public.Version").startsWith("android."));
        SharedPreferences status = app.getSharedPreferences("status", Context.MODE_PRIVATE);
        assertEquals(LoginManager.getLoginedUser(), status.getString("login_user", null));
        assertEquals(app.getString(R.string.mipush_app_id), MiPushConfigurator.sAppId);

        // Before any activity has been created, the app counts as being in the background.
        assertTrue(JApplication.isInBackground());
        ActivityController<LaunchActivity> screen = Robolectric.buildActivity(LaunchActivity.class).setup();
        assertFalse(JApplication.isInBackground());
        screen.pause();
        // At 29 s after pause the app is still foreground. One more second, at 30 s, flips it, so
        // the delay lies in the range (29, 30] s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(JApplication.isInBackground());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(JApplication.isInBackground());

        LoginManager.logout();
        settle();
        // Logout returns the state to READY and removes both the stored user and the push app id.
        assertEquals(LoginManager.State.READY, LoginManager.getState());
        assertNull(status.getString("login_user", null));
        assertNull(MiPushConfigurator.sAppId);
    }
}
