package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cyvabex.R;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.tax.api.LocalTaxServer;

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
     * Transferring a role: the SMS code is asked for without a token, the receiver is looked up by
     * phone, a receiver without a name is refused, and a named one gets the company.
     */
    @Test
    public void transferAsksCodeLooksUpReceiverAndPosts() throws Exception {
        LocalTaxServer server = new LocalTaxServer();
        JApplication.instance.getTaxHelper().setAccessToken("tok");
        server.body = "{\"result\":\"0\",\"data\":{}}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyModifyEnsureActivity.class)
                .putExtra("param_company_id", "7").putExtra("param_user_type", "1").putExtra("param_activity_type", 12);
        Activity activity = Robolectric.buildActivity(CompanyModifyEnsureActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000000");
        activity.findViewById(R.id.get_sms_code_button).performClick();
        LocalTaxServer.await(() -> !activity.findViewById(R.id.get_sms_code_button).isEnabled());
        String sms = server.requests.get(0);
        assertTrue(sms, sms.startsWith("GET /code/sms?") && sms.contains("action=transfer")
                && sms.contains("phone=13900000000") && sms.endsWith("|null|"));

        ((EditText) activity.findViewById(R.id.et_sms_code)).setText("1234");
        Dialog dialog = receiver(activity);
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(activity.getString(R.string.name_should_not_be_empty), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.cancel_button).performClick();

        server.bodies.put("/company/user_company", "{\"result\":\"0\",\"data\":{\"name\":\"Zed\",\"phone\":\"13900000000\"}}");
        receiver(activity).findViewById(R.id.ok_button).performClick();
        LocalTaxServer.await(activity::isFinishing);
        server.stop();
        String post = server.requests.get(server.requests.size() - 1);
        assertTrue(post, post.startsWith("POST /company/transfer?code=1234&phone=13900000000|bearer tok|")
                && post.contains("receiverName=Zed") && post.contains("companyId=7") && post.contains("type=1"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(server.requests.toString().contains("/company/member"));
    }

    private static Dialog receiver(Activity activity) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_next).performClick();
        LocalTaxServer.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok_button) != null);
        return ShadowDialog.getLatestDialog();
    }
}
