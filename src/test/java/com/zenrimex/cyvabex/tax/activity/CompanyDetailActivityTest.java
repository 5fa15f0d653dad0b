/*
 * Runs the company detail screen against local servers for a user signed up through the launch
 * screen as the legal person of company "7". The test first waits for the contact rows to load. It
 * then checks that the user's own entry offers a transfer through the check screen in role "1",
 * and that the toolbar's edit item opens the staff screen. From there the accountant's number
 * leads to the check screen, where a new member's SMS code, fetched from CompanyServer, is entered
 * and confirmed. The screens are chained by building each one from the intent its predecessor
 * started.
 */
package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.login.AdministratorLoginActivityTest;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.net.LocalServer;
import com.zenrimex.cyvabex.tax.api.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailActivityTest {

    /**
     * A company's contacts, seen by its legal person signed up on the launch screen: the user's
     * own entry offers the transfer, which asks for the SMS check as that role; a registered
     * contact can be added, an unknown number cannot; the toolbar's edit item leads to adding a
     * member.
     */
    @Test
    public void contactsGetTheirActions() throws Exception {
        // Registers Kim at +8613800000002 so that this number shows as a registered contact. The
        // staff screen later shows it without the country code.
        MtcTestPeer.addUser("+8613800000002", "pw", "Kim");
        LocalServer.startAll();
        // The phone-state permission is granted before the launch screen is built and the sign-up
        // runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AdministratorLoginActivityTest.signup(launch, "+86", "13800000001", "1234");
        // The sign-up completes asynchronously, so the test waits for a logged-in session before
        // opening the company.
        TestSession.await(LoginManager::isLoggedIn);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class)
                .putExtra("param_company_id", "7");
        CompanyDetailActivity activity = Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
        String add = activity.getString(R.string.Add);
        String unknown = activity.getString(R.string.not_registered);
        // Both rows fill in after loading. The registered contact offers Add, while the unknown
        // handler number shows the not-registered label.
        TestSession.await(() -> add.equals(text(activity, R.id.company_financial_action))
                && unknown.equals(text(activity, R.id.company_handler_action)));
        assertEquals("Acme Trading", text(activity, R.id.company_name_text_view));
        assertEquals(activity.getString(R.string.transfer), text(activity, R.id.company_legal_person_action));

        activity.findViewById(R.id.company_legal_person_action).performClick();
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CompanyModifyEnsureActivity.class.getName(), check.intent.getComponent().getClassName());
        // The transfer is started for result with request code 101, and the extras carry role "1"
        // and company "7".
        assertEquals(101, check.requestCode);
        assertEquals("1", check.intent.getStringExtra("param_user_type"));
        assertEquals("7", check.intent.getStringExtra("param_company_id"));

        // The legal person's edit item on the toolbar opens the staff, where a member is added by SMS code.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.company_info), toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        // The edit item must be visible to the legal person before it is triggered.
        assertTrue(toolbar.getMenu().findItem(R.id.action_ad).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_ad, 0);
        Activity staff = Robolectric.buildActivity(CompanyInfoModifyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The staff screen loads its contacts asynchronously, so the test waits for the
        // accountant's number to appear.
        TestSession.await(() -> "13800000002".equals(text(staff, R.id.accountant_phone_number_text_view)));
        assertNotNull(((Toolbar) staff.findViewById(R.id.toolbar)).getNavigationIcon());
        staff.findViewById(R.id.accountant_phone_number_text_view).performClick();
        check = shadowOf(staff).getNextStartedActivityForResult();
        Activity member = Robolectric.buildActivity(CompanyModifyEnsureActivity.class, check.intent).setup().get();
        assertNotNull(((Toolbar) member.findViewById(R.id.toolbar)).getNavigationIcon());
        ((EditText) member.findViewById(R.id.et_phone)).setText("13700000000");
        member.findViewById(R.id.get_sms_code_button).performClick();
        // A disabled code button shows the code request was handled before the code is read from
        // the server.
        TestSession.await(() -> !member.findViewById(R.id.get_sms_code_button).isEnabled());
        ((EditText) member.findViewById(R.id.et_sms_code)).setText(CompanyServer.start().smsCode("13700000000"));
        member.findViewById(R.id.btn_next).performClick();
        TestSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        TestSession.await(member::isFinishing);
        // Confirming the member finishes the check screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());
    }

    /**
     * Casts the view to TextView, so the id must name one.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
