/*
 * Opens the contact change screen for company "7" with an access token taken straight from
 * CompanyServer, so no login screen is involved. Once the contacts load, tapping the handler's
 * number starts the check screen for result in role "3" without an activity-type extra. A
 * RESULT_OK handed back must make this screen finish as well.
 */
package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CompanyInfoModifyActivityTest {

    /**
     * Changing a contact: the accountant and the handler are shown; tapping the handler asks for
     * the change in the handler's role, and a confirmed change closes this screen too.
     */
    @Test
    public void handlerChangeGoesToTheCheckAndCloses() throws Exception {
        // The token for +8613800000001 comes straight from CompanyServer, so the screen's requests
        // are authorised without signing in.
        JApplication.instance.getTaxHelper().setAccessToken(CompanyServer.start().token("+8613800000001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyInfoModifyActivity.class)
                .putExtra("param_company_id", "7");
        Activity activity = Robolectric.buildActivity(CompanyInfoModifyActivity.class, intent).setup().get();
        TextView handler = activity.findViewById(R.id.company_handling_phone_number_text_view);
        // Contacts load asynchronously, and the handler's number is the signal that they have
        // arrived.
        TestSession.await(() -> "13800000003".equals(handler.getText().toString()));
        assertEquals("Kim", ((TextView) activity.findViewById(R.id.accountant_user_name_text_view)).getText().toString());

        handler.performClick();
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CompanyModifyEnsureActivity.class.getName(), check.intent.getComponent().getClassName());
        // The handler is role "3", where CompanyDetailActivityTest shows the legal person as "1".
        assertEquals("3", check.intent.getStringExtra("param_user_type"));
        assertEquals("7", check.intent.getStringExtra("param_company_id"));
        assertFalse(check.intent.hasExtra("param_activity_type"));
        // A RESULT_OK with no data is enough to close this screen.
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
