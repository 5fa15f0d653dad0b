package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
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
public class CompanyDetailActivityTest {

    /**
     * A company's contacts: the user's own entry offers the transfer, which asks for the SMS
     * check as that role; a registered contact can be added, an unknown number cannot.
     */
    @Test
    public void contactsGetTheirActions() throws Exception {
        MtcTestPeer.addUser("+8613800000002", "pw", "Kim");
        TestSession.signUpAndLogIn("+8613800000001");
        JApplication.instance.getTaxHelper().setAccessToken(CompanyServer.start().token("+8613800000001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class)
                .putExtra("param_company_id", "7");
        Activity activity = Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
        String add = activity.getString(R.string.Add);
        String unknown = activity.getString(R.string.not_registered);
        TestSession.await(() -> add.equals(text(activity, R.id.company_financial_action))
                && unknown.equals(text(activity, R.id.company_handler_action)));
        assertEquals("Acme Trading", text(activity, R.id.company_name_text_view));
        assertEquals(activity.getString(R.string.transfer), text(activity, R.id.company_legal_person_action));

        activity.findViewById(R.id.company_legal_person_action).performClick();
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CompanyModifyEnsureActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(101, check.requestCode);
        assertEquals("1", check.intent.getStringExtra("param_user_type"));
        assertEquals("7", check.intent.getStringExtra("param_company_id"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
