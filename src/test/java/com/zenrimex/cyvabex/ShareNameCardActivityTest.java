/*
 * Follows a name card through its two screens. ChooseUserActivity.startNameCard is given bob, the
 * chat partner who gets the card. The chooser then gets a selection event for carol, the contact
 * being shared, and starts ShareNameCardActivity with carol's card addressed to bob. Pressing Send
 * sets RESULT_OK and finishes the activity.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.zenrimex.cyvabex.call2.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareNameCardActivityTest {

    /** A contact picked for a name card opens the card for the chat partner; Send sends it. */
    @Test
    public void pickedContactCardIsSent() throws Exception {
        String bob = MtcTestPeer.addUser("+15550000194", "pw", "Bob");
        String carol = MtcTestPeer.addUser("+15550000195", "pw", "Carol");
        TestSession.signUpAndLogIn("+15550000193");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The Person is built from a URI formed from bob's phone number, the uid addUser returned,
        // and his display name.
        ChooseUserActivity.startNameCard(host, Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000194"), bob, "Bob"));
        ChooseUserActivity chooser = Robolectric.buildActivity(ChooseUserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Calls the chooser's selection callback directly, with the "selected_changed" key and a
        // one-element array, as a pick in its list would.
        chooser.onSelectionChanged("selected_changed",
                new Object[]{Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000195"), carol, "Carol")});
        Intent card = shadowOf(chooser).getNextStartedActivity();
        ShareNameCardActivity activity = Robolectric.buildActivity(ShareNameCardActivity.class, card).setup().get();

        assertEquals("Carol", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // The caption is the format string filled with the partner's name, so it names bob while
        // the card shows carol.
        assertEquals(activity.getString(R.string.Send_contact_card_to_format, "Bob"),
                ((TextView) activity.findViewById(R.id.tv_send_card_to)).getText().toString());
        activity.findViewById(R.id.tv_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
