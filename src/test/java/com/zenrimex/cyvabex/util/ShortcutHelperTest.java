/*
 * Pins a chat shortcut through ShortcutHelper, then checks its labels and where its intent leads.
 * The task runs on the calling thread because Runnable::run is passed as the executor, and the
 * main looper is idled so posted work is done before the pinned shortcuts are read. The login
 * helper sets the password, makes the current profile user the logged-in user, logs in, and idles
 * until the session reports logged in.
 */
package com.zenrimex.cyvabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {

    /**
     * A chat shortcut is pinned with the name cut to the launcher's limits and opens the chat; a
     * shortcut made under another account opens the main screen instead.
     */
    @Test
    public void chatShortcutOpensTheChatOfItsAccountOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = MtcTestPeer.addUser("+15550000072", "pw", "Bob");
        MtcTestPeer.addUser("+15550000071", "pw", "Me");
        login("+15550000071");
        Person person = Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000072"), bob, "Bartholomew Featherstonehaugh-Smythe");
        // The qualified new is needed because ShortcutTask is an inner class and requires an
        // enclosing ShortcutHelper; the byte argument is passed as it stands.
        new ShortcutHelper(app).new ShortcutTask((byte) 0).executeOnExecutor(Runnable::run, person);
        shadowOf(Looper.getMainLooper()).idle();

        List<ShortcutInfo> pinned = ((ShortcutManager) app.getSystemService(Context.SHORTCUT_SERVICE)).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The short and long labels are cut at different lengths, each ending in an ellipsis, so
        // the long name exercises both cuts.
        assertEquals("Bartholomew…", pinned.get(0).getShortLabel().toString());
        assertEquals("Bartholomew Featherstonehaugh…", pinned.get(0).getLongLabel().toString());
        Intent open = pinned.get(0).getIntent();
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertFalse(chat.isFinishing());
        assertEquals(bob, open.getStringExtra("extra_uid"));

        // The same intent with a logged-uid extra for a different account makes the chat finish at
        // once and start the main screen instead.
        open.putExtra("extra_logged_uid", "U-someone-else");
        chat = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertTrue(chat.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    private static void login(String phone) throws Exception {
        // The phone must pass the account check before its password is set.
        assertTrue(LaunchActivity.isAccountValid(phone));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoginManager.isLoggedIn());
    }
}
