/*
 * Follows a sign-up through to the profile step: LocalServer stands in for the servers, the
 * sign-up helper from AdministratorLoginActivityTest fills the form, and each activity's result is
 * handed back to the previous screen by hand, as Robolectric does not deliver results itself. The
 * test checks that MainActivity opens AddProfileActivity, that the nickname saved there reaches
 * ProfileManager, and that a fresh MainActivity no longer starts the profile screen.
 */
package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.net.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddProfileActivityTest {

    /**
     * A new number signed up on the launch screen (the company server knows no name for it) lands
     * on "add profile"; the nickname given there is kept on the way to the main screen.
     */
    @Test
    public void signUpWithoutNicknameAddsTheProfile() throws Exception {
        LocalServer.startAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AdministratorLoginActivity signup = AdministratorLoginActivityTest.signup(launch, "+1", "6502530031", "1234");
        // Login completes asynchronously after the sign-up screen finishes, so it is awaited
        // before the result is delivered.
        TestSession.await(LoginManager::isLoggedIn);
        TestSession.settle();
        // Passing RESULT_OK back makes the launch screen start MainActivity, whose intent is taken
        // next.
        shadowOf(launch).receiveResult(signup.getIntent(), Activity.RESULT_OK, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        TestSession.settle();
        // With no nickname on the account, the main screen goes on to AddProfileActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddProfileActivity.class.getName(), next.getComponent().getClassName());

        AddProfileActivity add = Robolectric.buildActivity(AddProfileActivity.class, next).setup().get();
        ((TextInputLayout) add.findViewById(R.id.layout_input_name)).getEditText().setText("Zoe");
        add.findViewById(R.id.btn_continue).performClick();
        Intent confirm = shadowOf(add).getNextStartedActivity();
        assertEquals(BasicConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // Delivers result code 100 from the confirm screen; the profile screen then starts
        // MainActivity.
        shadowOf(add).receiveResult(confirm, 100, null);
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Zoe", ProfileManager.getInstance().getNickName());

        main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        TestSession.settle();
        // Drains every intent the new main screen started; intents with no component, such as
        // action-only ones, are compared as an empty name so they never match.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            assertNotEquals(AddProfileActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
    }
}
