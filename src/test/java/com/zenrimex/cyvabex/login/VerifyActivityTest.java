/*
 * Covers the verification code screen in two uses. First the forgotten-password path: from the
 * phone login fragment, the help link and its dialog open VerifyActivity, a wrong code is
 * rejected, the help screen asks for the code by voice call, and the right code logs the user in,
 * with each result handed back by hand. Then, already logged in, a code is requested directly and
 * VerifyActivity is opened with a bare intent to verify the number. enterCode types a code, taps
 * next and drains the main looper; idle drains it alone.
 */
package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdPhoneLoginActivity;
import com.zenrimex.cyvabex.login.newlogin.PhoneLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {

    /**
     * Forgot password: the SMS code logs the user in (a wrong code is refused, a missing one can be
     * asked for by call); later the logged-in user verifies the number with a new code.
     */
    @Test
    public void smsCodeLogsInAndVerifiesTheNumber() {
        MtcTestPeer.addUser("+8613800138000", "secret1", "Dan");
        CyvaBexIdPhoneLoginActivity login = Robolectric.buildActivity(CyvaBexIdPhoneLoginActivity.class,
                new Intent().putExtra("is_login", true)).setup().get();
        // The phone form lives in a fragment, so its view is found among the activity's fragments.
        View phone = login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PhoneLoginFragment).map(Fragment::getView).findFirst().get();
        ((TextView) phone.findViewById(R.id.et_country_code)).setText("+86");
        ((TextView) phone.findViewById(R.id.et_phone)).setText("13800138000");
        phone.findViewById(R.id.tv_login_help).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent verifyIntent = shadowOf(login).getNextStartedActivity();
        Activity verify = Robolectric.buildActivity(VerifyActivity.class, verifyIntent).setup().get();
        assertEquals(verify.getString(R.string.Enter_verification_code), ((Toolbar) verify.findViewById(R.id.toolbar)).getTitle());
        // The screen shows the full number joined from the country code and phone fields.
        assertEquals("+8613800138000", ((TextView) verify.findViewById(R.id.tv_phone_number)).getText().toString());

        String code = MtcTestPeer.authCode("+8613800138000");
        // Picks 1111 or 0000, whichever differs from the code the peer backend issued, so the
        // entry is always wrong.
        enterCode(verify, code.equals("0000") ? "1111" : "0000");
        // A wrong code shows a dialog whose message is checked, and the screen stays open.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(verify.getString(R.string.Incorrect_verification_code), message.getText().toString());
        assertFalse(verify.isFinishing());

        verify.findViewById(R.id.txt_not_receive_code).performClick();
        Intent helpIntent = shadowOf(verify).getNextStartedActivity();
        Activity help = Robolectric.buildActivity(VerifyHelpActivity.class, helpIntent).setup().get();
        // Only the digits are compared, so the formatting of the displayed number does not matter.
        assertEquals("13800138000", ((TextView) help.findViewById(R.id.tv_number)).getText().toString().replaceAll("\\D", ""));
        help.findViewById(R.id.btn_negative).performClick();
        // After the negative button the looper is advanced 300 ms before the voice section is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(help.findViewById(R.id.section_by_voice).isShown());
        assertEquals(help.getString(R.string.Call_me_with_the_verification_code),
                ((TextView) help.findViewById(R.id.tv_by_voice)).getText().toString());
        int laterText = ((TextView) help.findViewById(R.id.btn_positive)).getCurrentTextColor();
        // 4.5 is the WCAG minimum contrast for normal text, so the later button's text must stay
        // readable on the background.
        assertTrue(ColorUtils.calculateContrast(laterText, help.getColor(R.color.background)) >= 4.5);
        help.findViewById(R.id.btn_receive_by_voice).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        // Hands the help screen's result back to the verify screen, which then asks for the code
        // by call; exactly one such request is counted.
        shadowOf(verify).receiveResult(helpIntent, Activity.RESULT_OK, shadowOf(help).getResultIntent());
        idle();
        assertEquals(1, LoginManager.callAuthCodeCount);

        // The code is read again after the voice request rather than reused from before.
        enterCode(verify, MtcTestPeer.authCode("+8613800138000"));
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(LoginManager.isLoggedIn());
        // Passing the verify result back makes the login screen finish with RESULT_OK as well.
        shadowOf(login).receiveResult(verifyIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // As the account screen asks for a code and then opens this screen.
        LoginManager.requestAuthCode("sms");
        idle();
        // Built with an explicit intent and no phone extras, as for a number check by a user who
        // is already logged in.
        verify = Robolectric.buildActivity(VerifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class)).setup().get();
        enterCode(verify, MtcTestPeer.authCode("+8613800138000"));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // After this check the stored id type is 1.
        assertEquals(1, MtcUeDb.Mtc_UeDbGetIdType());
    }

    private static void enterCode(Activity verify, String code) {
        ((TextView) verify.findViewById(R.id.et_verification_code)).setText(code);
        verify.findViewById(R.id.btn_next).performClick();
        // Drains after the tap so the result of the check is in place before the caller asserts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
