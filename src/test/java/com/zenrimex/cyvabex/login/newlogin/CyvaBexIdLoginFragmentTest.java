/*
 * Drives the CyvaBex ID login tab of CyvaBexIdPhoneLoginActivity through its views under
 * Robolectric. open builds a fresh activity with the is_login extra. submit finds the
 * CyvaBexIdLoginFragment among the fragment manager's fragments, fills its ID and password fields,
 * taps next and drains the main looper. The single test first submits an ID that addUser never
 * registered and accepts the dialog that follows, then submits a registered ID with a wrong
 * password, corrects it in the same view and retries. Each step asserts on the latest dialog, on
 * whether the activity is finishing, and on its result code.
 */
package com.zenrimex.cyvabex.login.newlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CyvaBexIdLoginFragmentTest {

    /** Login with a CyvaBex ID on the login screen's second tab; an unknown ID offers sign-up. */
    @Test
    public void loginWithId() {
        MtcTestPeer.addUser("annie", "secret1", "Annie");
        CyvaBexIdPhoneLoginActivity login = open();
        submit(login, "nobody1", "secret1");
        // The cast expects the dialog shown for the unregistered ID to be a support AlertDialog,
        // and its positive button takes up the sign-up offer.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects run as posted work, so the looper is drained before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        // Taking up the offer ends the login screen with result code 3, not RESULT_OK.
        assertEquals(3, shadowOf(login).getResultCode());

        login = open();
        View view = submit(login, "annie", "secret2");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.Cyvabex_id_or_password_error_description), message.getText().toString());
        assertFalse(login.isFinishing());
        ((TextView) view.findViewById(R.id.et_password)).setText("secret1");
        // The retry happens in the same view without reopening the screen, so a refused attempt
        // must leave the fields and button usable.
        view.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    private static CyvaBexIdPhoneLoginActivity open() {
        return Robolectric.buildActivity(CyvaBexIdPhoneLoginActivity.class,
                new Intent().putExtra("is_login", true)).setup().get();
    }

    private static View submit(CyvaBexIdPhoneLoginActivity login, String id, String password) {
        View view = null;
        // The loop keeps the last matching fragment. If none matches, view stays null and the
        // following findViewById throws NullPointerException.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof CyvaBexIdLoginFragment) {
                view = f.getView();
            }
        }
        ((TextView) view.findViewById(R.id.et_id)).setText(id);
        ((TextView) view.findViewById(R.id.et_password)).setText(password);
        view.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }
}
