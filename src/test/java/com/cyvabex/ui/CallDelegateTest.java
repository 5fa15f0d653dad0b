/*
 * Logs a user in through MtcTestPeer accounts, then drives each call path and checks its effects:
 * activities started on the shadow application, the latest toast and the CallLog rows in the
 * default Realm. Between steps, settle drains background tasks and loopers so the effects are in
 * place before the assertions read them.
 */
package com.cyvabex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.zenrimex.cyvabex.CallActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.CallLogManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallDelegateTest {

    /**
     * A call that rings opens the call screen and, hung up unanswered, is logged as missed and
     * unread; a call placed to a friend opens the call screen too; a call to one's own number is
     * refused; a phone number goes to the phone's dialer.
     */
    @Test
    public void incomingAndOutgoingCallsAndNoCallToOneself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = MtcTestPeer.addUser("+15550000012", "pw", "Bob");
        String me = MtcTestPeer.addUser("+15550000011", "pw", "Me");
        login("+15550000011");

        // The returned id is what the started call screen must carry under call_id.
        int callId = MtcTestPeer.call(bob, me, true);
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        // INVALIDID is the default, so a missing extra fails the comparison.
        assertEquals(callId, next.getIntExtra("call_id", Mtc.INVALIDID));
        MtcTestPeer.hangUp(callId);
        settle();
        // findFirst gives null when no row matches Bob, and the next line then fails with a
        // NullPointerException.
        CallLog missed = RealmManager.getDefaultRealm().where(CallLog.class).equalTo("uid", bob).findFirst();
        assertEquals(3, missed.getState());
        assertFalse(missed.isRead());

        CallDelegate.startCall(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000012"), bob, "Bob"), false, "test");
        // getNextStartedActivity removes the intent it returns, so each check sees only activities
        // started since the previous one.
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bob, next.<Person>getParcelableExtra("person").uid);
        // The default is true, so this passes only if the extra was actually set to false.
        assertFalse(next.getBooleanExtra("video", true));

        CallDelegate.startCall(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000011"), null, ""), false, "test");
        // Null here means the call to one's own number started nothing at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.Cant_call_yourself), ShadowToast.getTextOfLatestToast());

        CallDelegate.dialPhoneNumber(MtcUser.Mtc_UserFormUri(3, "+15550000019"));
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, next.getAction());
        // The dialer intent carries the bare number as a tel: URI.
        assertEquals("tel:+15550000019", next.getDataString());
    }

    private static void login(String phone) throws Exception {
        // The steps run in order: the account is checked, the password stored, and the current
        // MtcProf user recorded before login(1). settle must finish before isLoggedIn is read.
        assertTrue(LaunchActivity.isAccountValid(phone));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        settle();
        assertTrue(LoginManager.isLoggedIn());
    }

    /**
     * Each round waits for an empty TaskRunner task, then idles the call-log handler's looper and
     * the main looper. Four rounds let work that one of them posts to another also run.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            TaskRunner.submit(() -> { }).get();
            shadowOf(CallLogManager2.getInstance().handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
