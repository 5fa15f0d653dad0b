/*
 * Checks that a text sent from the chat screen while offline is held and then delivered once
 * connectivity returns. The chat is opened through a shared helper, connectivity is driven with
 * the ConnectivityManager shadow plus CONNECTIVITY_ACTION broadcasts, and the text helper finds
 * the message row in the default Realm by its content.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.InfoFragmentShortcutTest;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.message.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OfflineResendTest {

    /** A text typed while the network is gone waits, and is sent once the network is back. */
    @Test
    public void textTypedOfflineIsSentWhenTheNetworkReturns() throws Exception {
        String bob = MtcTestPeer.addUser("+15550002501", "pw", "Bob");
        MessageActivity chat = InfoFragmentShortcutTest.chatFromMessagesTab("+15550002500", bob, "are you there");
        ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Android hands a new receiver the sticky current state first, which the app skips.
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no active network, the next broadcast reads as a disconnect.
        shadowOf(cm).setActiveNetworkInfo(null);
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Advances the main looper three seconds so work scheduled after the disconnect runs; the
        // user is then expected to be logged out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSession.settle();
        assertFalse(LoginManager.isLoggedIn());

        ((EditText) chat.findViewById(R.id.et_input)).setText("back soon");
        chat.findViewById(R.id.ib_send_text).performClick();
        TestSession.settle();
        // While offline the row is stored with state 105 rather than the 101 awaited at the end.
        assertEquals(105, text("back soon").getState());

        // A connected Wi-Fi network info, so the next broadcast reports the network as back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls until the same row reaches state 101; the row is found by content, so the text
        // must be unique in the Realm.
        TestSession.await(() -> text("back soon").getState() == 101);
    }

    private static CallLog text(String content) {
        // findFirst returns null when no row matches, so a text that was never stored fails in the
        // caller with a NullPointerException.
        return RealmManager.getDefaultRealm().where(CallLog.class).equalTo("content", content).findFirst();
    }
}
