/*
 * Places a paid call to an ordinary phone number for an account with no credit.
 * CallDelegate.placeCall only starts MinCallActivity, so the test builds that activity from the
 * captured intent. On start the activity shows a credit dialog reading "0.00" while the call
 * counts as active. The positive button finishes the activity and clears the active flag.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.ui.CallDelegate;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.plus.PremiumManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MinCallActivityTest {

    /** A paid call to a phone number with no credit asks to buy credits, places no call and closes. */
    @Test
    public void noCreditNoOutCall() {
        Application app = RuntimeEnvironment.getApplication();
        // Logs in through PremiumManagerTest's helper; the dialog text below expects the account
        // balance to be 0.00.
        PremiumManagerTest.login("+15550000171");
        // The microphone is granted before placing the call, so the test reaches MinCallActivity
        // with it already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Person person = new Person();
        // A Person with only a phone number and no uid, which is the paid out-call case.
        person.phone = "+442071234567";
        CallDelegate.placeCall(app, person);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MinCallActivity.class.getName(), intent.getComponent().getClassName());

        MinCallActivity activity = Robolectric.buildActivity(MinCallActivity.class, intent).setup().get();
        // Idling the main looper lets the posted credit check show its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.Credit_format, "0.00"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The call counts as active while the dialog is up.
        assertTrue(MinCallActivity.isCallActive());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(!MinCallActivity.isCallActive());
    }
}
