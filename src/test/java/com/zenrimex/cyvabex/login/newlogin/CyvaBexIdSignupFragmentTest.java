/*
 * Walks the sign-up path for a CyvaBex ID. onLoginCyvaBexId is called on
 * AdministratorLoginActivity, and the intent it starts is used to build CyvaBexIdLoginActivity.
 * The type helper sets the ID field, moves the main looper's clock 300 ms ahead and then runs what
 * is left, so a check delayed until typing pauses has fired before the result text is read. The
 * test types an ID that starts with a digit, then a taken ID, then a free one, checking the result
 * message and the next button's state each time. It then accepts the terms, submits, and expects a
 * RESULT_OK finish and a logged-in LoginManager.
 */
package com.zenrimex.cyvabex.login.newlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.login.AdministratorLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CyvaBexIdSignupFragmentTest {

    /** Sign-up with a CyvaBex ID: the ID is checked while typed, a free one is created and logged in. */
    @Test
    public void freeIdSignsUpAndLogsIn() {
        MtcTestPeer.addUser("annie", "secret1", "Annie");
        AdministratorLoginActivity admin = Robolectric.buildActivity(AdministratorLoginActivity.class).setup().get();
        // The handler is called directly with null in place of a clicked view, and the intent it
        // started is then read from the shadow.
        admin.onLoginCyvaBexId(null);
        Intent intent = shadowOf(admin).getNextStartedActivity();
        Activity signup = Robolectric.buildActivity(CyvaBexIdLoginActivity.class, intent).setup().get();
        TextView result = signup.findViewById(R.id.tv_id_result);
        TextView next = signup.findViewById(R.id.btn_next);
        ((TextView) signup.findViewById(R.id.et_password)).setText("secret2");

        type(signup, "1zed");
        // "1zed" begins with a digit, so the letter-start message is expected instead of any
        // availability answer.
        assertEquals(signup.getString(R.string.Username_start_with_letter), result.getText().toString());
        type(signup, "annie");
        // "annie" matches the user added at the start, so the taken message is formatted with that
        // ID and next stays disabled.
        assertEquals(signup.getString(R.string.Username_is_taken_format, "annie"), result.getText().toString());
        assertFalse(next.isEnabled());

        type(signup, "zed_1");
        assertEquals(signup.getString(R.string.Username_available), result.getText().toString());
        assertTrue(next.isEnabled());
        ((CheckBox) signup.findViewById(R.id.cb_terms_privacy)).setChecked(true);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        // A second idle drains work queued after the finish before the login state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoginManager.isLoggedIn());
    }

    private static void type(Activity signup, String id) {
        ((TextView) signup.findViewById(R.id.et_id)).setText(id);
        // idleFor advances the looper clock so messages delayed by up to 300 ms fire, and the idle
        // that follows runs anything they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
