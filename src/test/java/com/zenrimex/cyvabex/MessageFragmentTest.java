/*
 * Checks that texts arriving from two peers show up as conversations in the Messages tab. frame()
 * gives the RecyclerView a fixed 480×1600 layout so that adapter changes get applied. The test
 * alternates main-looper idling, layout and a wait on TaskRunner so that texts filed on either
 * side show up. Rows are then found through MainActivityTest.row and checked for sender, text and
 * unread count, and a tap opens MessageActivity.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.im.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /** Lays the list out, as a frame does. */
    private static void frame(RecyclerView list) {
        // With EXACTLY specs the list gets a non-zero size whatever its layout params say.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /**
     * Texts from two users, filed while the list is laid out, list both conversations with sender,
     * text and unread count; a tap opens the chat.
     */
    @Test
    public void receivedTextsListTheConversations() throws Exception {
        String alice = MtcTestPeer.addUser("alice5", "pw", "Alice");
        String bob = MtcTestPeer.addUser("bob5", "pw", "Bob");
        String me = MainActivityTest.logIn("15550700");
        // tab_index 0 makes tabFragments.get(0) the MessageFragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_index", 0)).setup().get();
        MessageFragment messages = (MessageFragment) main.tabFragments.get(0);
        RecyclerView list = messages.getView().findViewById(R.id.recycler_view);
        // With no texts yet, the empty view is showing.
        assertEquals(View.VISIBLE, messages.getView().findViewById(R.id.tv_empty).getVisibility());

        MtcTestPeer.sendText(alice, me, "Hello there");
        MtcTestPeer.sendText(bob, me, "Hi again");
        // Each round idles the main looper, lays the list out, waits on a no-op TaskRunner task,
        // then lays out again. Four rounds leave room for work that bounces between threads.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            frame(list);
            // get() blocks until the no-op task has run on TaskRunner.
            TaskRunner.submit(() -> { }).get();
            frame(list);
        }
        TestSession.settle();
        frame(list);
        // row() binds through the adapter itself, so it finds rows whether or not they are laid
        // out on screen.
        assertNotNull(MainActivityTest.row(list, "Hi again"));
        View row = MainActivityTest.row(list, "Hello there");
        assertEquals("Alice", ((TextView) row.findViewById(R.id.call_log_item_name)).getText().toString());
        // Alice sent exactly one text, so her unread count is "1".
        assertEquals("1", ((TextView) row.findViewById(R.id.call_log_unread_count)).getText().toString());
        assertEquals(View.GONE, messages.getView().findViewById(R.id.tv_empty).getVisibility());

        row.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
    }
}
