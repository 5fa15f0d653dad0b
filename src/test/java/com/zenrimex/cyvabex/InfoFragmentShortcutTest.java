/*
 * Follows a received chat into the friend's profile and on through its settings to a pinned
 * shortcut. It then opens the shortcut's intent and checks that the chat shows exactly the one
 * received message. chatFromMessagesTab is the shared setup: it signs up, receives a peer's text,
 * taps that text's row in the Messages tab and builds the chat.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.im.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentShortcutTest {

    /** Signs up and logs in, gets a text from the peer and opens that chat from its row in the Messages tab. */
    public static MessageActivity chatFromMessagesTab(String phone, String peer, String text) throws Exception {
        TestSession.signUpAndLogIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_index", 0)).setup().get();
        // The list is looked up before the text is sent; await then polls until a row with that
        // text appears.
        RecyclerView list = main.tabFragments.get(0).getView().findViewById(R.id.recycler_view);
        MtcTestPeer.sendText(peer, UserIdHelper.getUid(), text);
        TestSession.await(() -> MainActivityTest.row(list, text) != null);
        MainActivityTest.row(list, text).performClick();
        // The row click only records a start request; the chat is built from that intent.
        return Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The shortcut made from a friend's profile opens the chat with that friend and its messages. */
    @Test
    public void chatShortcutOpensTheChatWithItsMessages() throws Exception {
        String bob = MtcTestPeer.addUser("+15550002301", "pw", "Bob");
        MessageActivity chat = chatFromMessagesTab("+15550002300", bob, "see you");
        // Tapping the chat's toolbar opens the peer's profile, which is read from the chat's
        // started intent.
        chat.findViewById(R.id.toolbar).performClick();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        info.findViewById(R.id.tvSettings).performClick();
        // Settings are started for a result, so the request intent is kept and used to hand back
        // the sheet's choice.
        ShadowActivity.IntentForResult settings = shadowOf(info).getNextStartedActivityForResult();
        // The result carries the string resource id of the create-shortcut title, as the settings
        // sheet would return it.
        shadowOf(info).receiveResult(settings.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_KEY_EVENT, R.string.title_create_shortcut));
        ShortcutManager shortcuts = (ShortcutManager) info.getSystemService(Context.SHORTCUT_SERVICE);
        // Shortcut creation completes later; each poll gives the looper 100 ms, until at least one
        // pinned shortcut exists.
        TestSession.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !shortcuts.getPinnedShortcuts().isEmpty();
        });

        // The first pinned shortcut's intent is used as it stands, so that intent alone must
        // identify the peer.
        MessageActivity opened = Robolectric.buildActivity(MessageActivity.class, shortcuts.getPinnedShortcuts().get(0).getIntent()).setup().get();
        RecyclerView messages = opened.findViewById(R.id.recycler_view);
        // Exactly one item: the received text, with nothing duplicated by opening the chat a
        // second time.
        assertEquals(1, messages.getAdapter().getItemCount());
        assertNotNull(MainActivityTest.row(messages, "see you"));
    }
}
