/*
 * Drives the sign-up screen against CompanyServer and the test peer backend, once with a number
 * that is already taken and once with a new one. signup is shared with other tests: it taps
 * sign-up on a LaunchActivity, builds the AdministratorLoginActivity that was started, fills the
 * form and waits until the activity finishes. The result is left for the caller to deliver back to
 * the launch screen, which decides where to go next.
 */
package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdPhoneLoginActivity;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.tax.api.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdministratorLoginActivityTest {

    /** Sign-up: the company server accepts the number, the cloud account is made and the user ends logged in. */
    @Test
    public void signupCreatesTheAccountAndLogsIn() throws Exception {
        CompanyServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        // A number that is already signed up with another password goes back to the login screen.
        MtcTestPeer.addUser("+16502530001", "other1", "Bob");
        AdministratorLoginActivity refused = signup(launch, "+1", "6502530001", "secret1");
        // Result code 2 is what the refused number returns; delivering it to the launch screen
        // must open the phone login screen.
        assertEquals(2, shadowOf(refused).getResultCode());
        shadowOf(launch).receiveResult(refused.getIntent(), 2, null);
        assertEquals(CyvaBexIdPhoneLoginActivity.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

        AdministratorLoginActivity admin = signup(launch, "+1", "6502530002", "secret2");
        assertEquals(Activity.RESULT_OK, shadowOf(admin).getResultCode());
        // On success the tax helper holds the admin user type and an access token that begins with
        // T.
        assertEquals("user_admin", JApplication.instance.getTaxHelper().getUserType());
        assertTrue(JApplication.instance.getTaxHelper().getAccessToken().startsWith("T"));
        // Login completes asynchronously after the result is set, so it is awaited.
        TestSession.await(LoginManager::isLoggedIn);
        // Only after RESULT_OK is delivered does the launch screen move on to MainActivity.
        shadowOf(launch).receiveResult(admin.getIntent(), Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    public static AdministratorLoginActivity signup(LaunchActivity launch, String code, String phone, String password) throws Exception {
        // Needs a launch screen whose sign-up button starts AdministratorLoginActivity; the
        // started intent is taken from the shadow.
        launch.findViewById(R.id.btn_signup).performClick();
        Intent intent = shadowOf(launch).getNextStartedActivity();
        AdministratorLoginActivity admin = Robolectric.buildActivity(AdministratorLoginActivity.class, intent).setup().get();
        ((TextView) admin.findViewById(R.id.et_country_code)).setText(code);
        ((TextView) admin.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) admin.findViewById(R.id.et_password)).setText(password);
        admin.findViewById(R.id.btn_next).performClick();
        // Returns once the activity finishes, on either outcome; the caller reads the result code.
        TestSession.await(admin::isFinishing);
        return admin;
    }
}
