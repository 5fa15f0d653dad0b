/*
 * Registers Bob, logs in as him long enough for the main screen to come up, and logs out. It then
 * signs up a second user, opens Bob's profile and checks that the state line shows a last-online
 * time.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.call2.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    /** A user who used the app earlier shows on the profile as online at that time, not offline. */
    @Test
    public void profileShowsWhenTheUserWasLastOnline() throws Exception {
        String bob = MtcTestPeer.addUser("+15550000611", "pw", "Bob");
        TestSession.login("+15550000611");
        // Setting up the main screen while logged in as Bob is the step that makes him a user who
        // used the app earlier.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Bob is logged out and settled before the next sign-up, so the second user's session
        // starts on its own.
        LoginManager.logout();
        TestSession.settle();
        TestSession.signUpAndLogIn("+15550000612");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InfoActivity.start(caller, Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000611"), bob, "Bob"), "search_cyvabex_id", "SearchCyvaBexIdActivity");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        // settle lets the profile fetch Bob's status before the state line is read.
        TestSession.settle();
        String state = ((TextView) info.findViewById(R.id.tv_state)).getText().toString();
        // Formatting the online-time string with an empty time gives its fixed prefix, which the
        // state must start with; the actual state is the assertion's failure message.
        assertTrue(state, state.startsWith(info.getString(R.string.Account_status_online_time, "")));
    }
}
