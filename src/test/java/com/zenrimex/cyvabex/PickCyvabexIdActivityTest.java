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
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.login.LaunchActivity;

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
     * why and keeps Continue off; a free one is saved for the account.
     */
    @Test
    public void picksAFreeIdAndRefusesBadOrTakenOnes() {
        Context c = RuntimeEnvironment.getApplication();
        MtcTestPeer.addUser("carol", "pw", "Carol");
        MtcTestPeer.addUser("+15550000071", "pw", "Me");
        assertTrue(LaunchActivity.isAccountValid("+15550000071"));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        shadowOf(Looper.getMainLooper()).idle();

        PickCyvabexIdActivity activity = Robolectric.buildActivity(PickCyvabexIdActivity.class).setup().get();
        TextInputLayout input = activity.findViewById(R.id.layout_text_input);
        Button save = activity.findViewById(R.id.btn_continue);

        type(input, "9ab");
        assertEquals(c.getString(R.string.Username_start_with_letter), String.valueOf(input.getError()));
        assertFalse(save.isEnabled());
        type(input, "Carol");
        assertEquals(c.getString(R.string.Username_is_taken_format, "carol"), String.valueOf(input.getError()));
        assertFalse(save.isEnabled());
        type(input, "Annie_1");
        assertEquals(null, input.getError());
        assertTrue(save.isEnabled());

        save.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(activity.isFinishing());
        assertEquals("annie_1", MtcUeDb.Mtc_UeDbGetUserName());
    }

    private static void type(TextInputLayout input, String text) {
        input.getEditText().setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
