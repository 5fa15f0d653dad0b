/*
 * Checks that a logged-in user with no user name can bind a new phone number. TestSession signs up
 * and logs in, the user name is cleared, and VerifyPhoneActivity is started from MainActivity with
 * a source tag and request code 1. The test answers the country picker with "86", enters a number,
 * continues, and accepts the confirmation dialog. It then completes VerifyActivity with the code
 * that MtcTestPeer.authCode gives for the combined number. Each result is handed back by hand, and
 * the stored phone must finally equal that international number.
 */
package com.zenrimex.cyvabex.login.newlogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.login.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneActivityTest {

    /** A signed-up user (no user name left) verifies a new number with the code sent to it, and the number is bound. */
    @Test
    public void newNumberIsVerifiedAndBound() throws Exception {
        TestSession.signUpAndLogIn("+15550400");
        // An empty user name puts the account in the state this test is about.
        MtcUeDb.Mtc_UeDbSetUserName("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VerifyPhoneActivity.start(main, "addFriendsSearch", 1);
        VerifyPhoneActivity phone = Robolectric.buildActivity(VerifyPhoneActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(phone.getString(R.string.Verify_phone), ((Toolbar) phone.findViewById(R.id.toolbar)).getTitle());
        // Tapping the code field starts a picker activity, and its answer is simulated with
        // receiveResult carrying extra_country_code "86".
        phone.findViewById(R.id.et_country_code).performClick();
        shadowOf(phone).receiveResult(shadowOf(phone).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra_country_code", "86"));
        ((TextView) phone.findViewById(R.id.et_phone)).setText("13800138000");
        phone.findViewById(R.id.btn_continue).performClick();
        // settle runs after each tap so the follow-up work, including the confirmation dialog,
        // exists before it is read.
        TestSession.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.settle();

        Intent verifyIntent = shadowOf(phone).getNextStartedActivity();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, verifyIntent).setup().get();
        // "+" followed by the picked "86" and the typed "13800138000" gives the number the verify
        // screen must show.
        assertEquals("+8613800138000", ((TextView) verify.findViewById(R.id.tv_phone_number)).getText().toString());
        ((TextView) verify.findViewById(R.id.et_verification_code)).setText(MtcTestPeer.authCode("+8613800138000"));
        verify.findViewById(R.id.btn_next).performClick();
        TestSession.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // The phone screen finishes with RESULT_OK only after the verify screen's result has been
        // passed back to it.
        shadowOf(phone).receiveResult(verifyIntent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertEquals("+8613800138000", MtcUeDb.Mtc_UeDbGetPhone());
    }
}
