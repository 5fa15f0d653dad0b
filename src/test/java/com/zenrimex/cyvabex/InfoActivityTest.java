/*
 * Opens user profiles through InfoActivity.start and checks three things: the Add button, the
 * button after adding, and where Message leads. A person with no uid gets Invite, and Message
 * takes them to the confirm screen instead of the chat. The open helper builds each profile from
 * the intent the start call records.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.im.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * Starts the profile from a throwaway caller activity and builds it from the recorded intent,
     * then idles the main looper so posted view updates have run before any view is read.
     */
    private static InfoActivity open(Person person) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InfoActivity.start(caller, person, "search_cyvabex_id", "SearchCyvaBexIdActivity");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    /**
     * A user's profile offers Add; once added it offers the clap, and Message opens the chat. A
     * person who is not on the service gets an invitation instead of a chat.
     */
    @Test
    public void profileAddsTheUserThenOpensTheChat() throws Exception {
        String carol = MtcTestPeer.addUser("carol9", "pw", "Carol");
        MainActivityTest.logIn("15550600");
        // The person's uri is formed from the account name given to addUser, and the uid is the
        // one addUser returned, so the profile refers to the registered user.
        InfoActivity info = open(Person.create(MtcUser.Mtc_UserFormUri(3, "carol9"), carol, "Carol"));
        assertEquals("Carol", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        TextView add = info.findViewById(R.id.tv_add_friend);
        assertEquals(info.getString(R.string.Add), add.getText().toString());

        // Adding goes to the service; settle waits for the reply before the button is read again.
        add.performClick();
        TestSession.settle();
        // After adding, the button must show the clap character, written here as a UTF-16
        // surrogate pair and compared with contentEquals because getText may not return a String.
        assertTrue("\uD83D\uDC4F".contentEquals(add.getText()));
        info.findViewById(R.id.tvMessage).performClick();
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());

        // A person with a null uid: the profile offers Invite instead of Add.
        InfoActivity stranger = open(Person.create(MtcUser.Mtc_UserFormUri(3, "15559999"), null, "Dave"));
        assertEquals(stranger.getString(R.string.Invite), ((TextView) stranger.findViewById(R.id.tv_add_friend)).getText().toString());
        stranger.findViewById(R.id.tvMessage).performClick();
        Intent invite = shadowOf(stranger).getNextStartedActivity();
        // For such a person, Message opens the confirm screen for an invitation rather than the
        // chat.
        assertEquals(BasicConfirmActivity.class.getName(), invite.getComponent().getClassName());
    }
}
