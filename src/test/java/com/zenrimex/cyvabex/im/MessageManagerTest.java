/*
 * Checks how text sends end in the failed state 102. One case is a text to a uid the service does
 * not know; the other is an outgoing text still in state 100 when MessageManager.init runs again.
 * Resending that row through resendTextMessage then ends it in state 101.
 */
package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static com.zenrimex.cyvabex.TestSession.signUpAndLogIn;
import static com.zenrimex.cyvabex.TestSession.settle;

import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.message.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import io.realm.RealmResults;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    /**
     * A text to someone the service does not know ends failed; a text still sending when the
     * messages start again (the next start) ends failed too, and is sent when resent.
     */
    @Test
    public void undeliverableAndInterruptedTextsEndFailedUntilResent() throws Exception {
        signUpAndLogIn("+15550000041");
        // This uid is never added to the test peer, so the send cannot be delivered.
        MessageManager.sendTextMessage(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000049"), "U-none", "Nobody"), "hi");
        settle();
        assertEquals(102, logs("U-none").get(0).getState());

        String bob = MtcTestPeer.addUser("+15550000042", "pw", "Bob");
        Realm realm = RealmManager.getDefaultRealm();
        // The row is stored directly without any send, which leaves it in state 100, like a send
        // cut off before finishing.
        MessageStorage.addMessageIfAbsent(realm, CallLog.createOutgoingCall(bob, null, "Bob", 2, "half sent"));
        assertEquals(100, logs(bob).get(0).getState());
        // init acts as the next start; the assert after it shows that the row left in state 100
        // becomes 102.
        MessageManager.init();
        settle();
        assertEquals(102, logs(bob).get(0).getState());

        // Resending the failed row succeeds now that the peer exists on the service.
        MessageManager.resendTextMessage(logs(bob).get(0));
        settle();
        assertEquals(101, logs(bob).get(0).getState());
    }

    private static RealmResults<CallLog> logs(String uid) {
        return RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", uid).findAll();
    }
}
