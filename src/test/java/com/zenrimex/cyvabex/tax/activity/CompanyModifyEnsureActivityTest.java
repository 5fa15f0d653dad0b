/*
 * Exercises a role transfer on CompanyModifyEnsureActivity for company "7", user type "1" and
 * activity type 12, after signing up and setting the server's token. The btn_next button opens a
 * receiver dialog. A number the server has no name for is refused with a toast. Then an SMS code
 * is requested for "13900000003", read back from the server and entered, and confirming finishes
 * the screen with RESULT_OK. A freshly built CompanyDetailActivity for the same company must then
 * show the new legal person's name.
 */
package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.tax.api.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompanyModifyEnsureActivityTest {

    /**
     * Transferring a role: a receiver the server does not know by name is refused; the SMS code
     * goes to the receiver's number, and with it a named receiver gets the company.
     */
    @Test
    public void transferAsksCodeLooksUpReceiverAndPosts() throws Exception {
        TestSession.signUpAndLogIn("+8613800000001");
        CompanyServer server = CompanyServer.start();
        JApplication.instance.getTaxHelper().setAccessToken(server.token("+8613800000001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyModifyEnsureActivity.class)
                .putExtra("param_company_id", "7").putExtra("param_user_type", "1").putExtra("param_activity_type", 12);
        Activity activity = Robolectric.buildActivity(CompanyModifyEnsureActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13700000000");
        Dialog dialog = receiver(activity);
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(activity.getString(R.string.name_should_not_be_empty), ShadowToast.getTextOfLatestToast());
        // Cancel closes the refused dialog, so the next receiver call waits for a new dialog
        // rather than returning this one.
        dialog.findViewById(R.id.cancel_button).performClick();

        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000003");
        activity.findViewById(R.id.get_sms_code_button).performClick();
        // Waiting until the SMS button is disabled marks that the code request went out, so the
        // server has a code for smsCode to return.
        TestSession.await(() -> !activity.findViewById(R.id.get_sms_code_button).isEnabled());
        ((EditText) activity.findViewById(R.id.et_sms_code)).setText(server.smsCode("13900000003"));
        receiver(activity).findViewById(R.id.ok_button).performClick();
        // The screen finishes after the transfer succeeds; waiting for isFinishing keeps the
        // result check from running before the request completes.
        TestSession.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The detail screen is built after the transfer and reads the company back, so "Cy"
        // appearing as legal person shows the change reached the server.
        Intent company = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class).putExtra("param_company_id", "7");
        Activity detail = Robolectric.buildActivity(CompanyDetailActivity.class, company).setup().get();
        TestSession.await(() -> "Cy".equals(((TextView) detail.findViewById(R.id.company_legal_person_name)).getText().toString()));
    }

    /**
     * Clicks btn_next and returns the dialog it opens. Comparing against the dialog shown before
     * the click keeps an old, dismissed dialog from being returned. The ok_button check waits
     * until the new dialog's content is in place.
     */
    private static Dialog receiver(Activity activity) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_next).performClick();
        TestSession.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok_button) != null);
        return ShadowDialog.getLatestDialog();
    }
}
