/*
 * Checks call audio recovery after a phone call: with Bob's call answered and the microphone
 * permission denied, it moves the telephony state to off-hook and back to idle, waits for the
 * error dialog, and confirms that its button ends the call.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.answerBobsCall;
import static com.zenrimex.cyvabex.TestSession.settle;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioRestartTaskTest {

    /** After a phone call, the microphone can no longer start: every restart fails, the error shows and ends the call. */
    @Test
    public void allRestartsFailingEndTheCall() throws Exception {
        CallActivity call = answerBobsCall();
        Application app = RuntimeEnvironment.getApplication();
        // Denying RECORD_AUDIO before the phone-call cycle is what makes each restart fail.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Going through off-hook to idle acts out a phone call that has ended.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // The restarts run on a thread of their own, a second apart: wait, bounded, for the error.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(100);
            settle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(call.getString(R.string.Permission_microphone),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, call.callState2);
    }
}
