package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.im.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /** A text from a user lists the conversation with its sender, text and unread count; a tap opens the chat. */
    @Test
    public void receivedTextListsTheConversation() throws Exception {
        String alice = MtcTestPeer.addUser("alice5", "pw", "Alice");
        String me = MainActivityTest.logIn("15550700");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_index", 0)).setup().get();
        MessageFragment messages = (MessageFragment) main.tabFragments.get(0);
        RecyclerView list = messages.getView().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, messages.getView().findViewById(R.id.tv_empty).getVisibility());

        MtcTestPeer.sendText(alice, me, "Hello there");
        assertTrue(MainActivityTest.waitFor(() -> MainActivityTest.row(list, "Hello there") != null));
        View row = MainActivityTest.row(list, "Hello there");
        assertEquals("Alice", ((TextView) row.findViewById(R.id.call_log_item_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.call_log_unread_count)).getText().toString());
        assertEquals(View.GONE, messages.getView().findViewById(R.id.tv_empty).getVisibility());

        row.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
    }
}
