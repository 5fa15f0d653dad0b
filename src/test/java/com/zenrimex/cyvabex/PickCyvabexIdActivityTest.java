/*
 * Checks how PickCyvabexIdActivity validates an ID as the user types it. type() sets the text and
 * idles 600 ms so that the local and server checks can post their verdict. A name starting with a
 * digit or one already taken shows an error and keeps Continue disabled; a free name enables it.
 * Saving stores the name in lower case, and the server friend set up first is still counted
 * afterwards.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.friend.ServerFriendManager;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PickCyvabexIdActivityTest {

    /**
     * A CyvaBex ID is checked locally, then with the server: a bad start or a taken name shows
     * why and keeps Continue off; a free one is saved for the account, which keeps its friends.
     */
    @Test
    public void picksAFreeIdAndRefusesBadOrTakenOnes() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String carol = MtcTestPeer.addUser("carol", "pw", "Carol");
        TestSession.signUpAndLogIn("+15550000071");
        // Adds Carol as a server relation; 0 is the return value this test expects on success.
        assertEquals(0, MtcBuddy.Mtc_BuddyAddRelation(0, 13, carol, "Carol", null));
        // onLoginOk loads the server friends, and settle() waits for that before counting.
        ServerFriendManager.onLoginOk();
        TestSession.settle();
        assertEquals(1, friends());

        PickCyvabexIdActivity activity = Robolectric.buildActivity(PickCyvabexIdActivity.class).setup().get();
        TextInputLayout input = activity.findViewById(R.id.layout_text_input);
        Button save = activity.findViewById(R.id.btn_continue);

        type(input, "9ab");
        // "9ab" fails the local rule that a name must start with a letter.
        assertEquals(c.getString(R.string.Username_start_with_letter), String.valueOf(input.getError()));
        assertFalse(save.isEnabled());
        type(input, "Carol");
        // "Carol" is refused because the user "carol" exists; the message carries the lowercase
        // form, so the check ignores case.
        assertEquals(c.getString(R.string.Username_is_taken_format, "carol"), String.valueOf(input.getError()));
        assertFalse(save.isEnabled());
        type(input, "Annie_1");
        assertEquals(null, input.getError());
        assertTrue(save.isEnabled());

        save.performClick();
        // 2100 ms gives the save and the delayed finish time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(activity.isFinishing());
        // The typed "Annie_1" is stored as "annie_1".
        assertEquals("annie_1", MtcUeDb.Mtc_UeDbGetUserName());
        // Picking an ID keeps the account's one friend.
        assertEquals(1, friends());
    }

    private static long friends() {
        // try-with-resources closes the Realm opened for the count.
        try (Realm realm = RealmManager.getDefaultRealm()) {
            return ServerFriendManager.countServerFriends(realm);
        }
    }

    private static void type(TextInputLayout input, String text) {
        input.getEditText().setText(text);
        // 600 ms gives the delayed check time to run after typing, before any assertion reads the
        // error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
