package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.tax.api.LocalTaxServer;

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
        LocalTaxServer server = new LocalTaxServer();
        JApplication.instance.getTaxHelper().setAccessToken("tok");
        MtcTestPeer.addUser("+8613800000002", "pw", "Kim");
        login("+8613800000001");
        server.body = "{\"result\":\"0\",\"data\":{\"id\":7,\"name\":\"Acme\",\"taxNumber\":\"T-7\",\"userList\":["
                + "{\"name\":\"Me\",\"phone\":\"13800000001\",\"type\":1},"
                + "{\"name\":\"Kim\",\"phone\":\"13800000002\",\"type\":2},"
                + "{\"name\":\"Ray\",\"phone\":\"13800000003\",\"type\":3}]}}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class)
                .putExtra("param_company_id", "7");
        Activity activity = Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
        String add = activity.getString(R.string.Add);
        String unknown = activity.getString(R.string.not_registered);
        LocalTaxServer.await(() -> add.equals(text(activity, R.id.company_financial_action))
                && unknown.equals(text(activity, R.id.company_handler_action)));
        server.stop();
        assertTrue(server.requests.get(0).startsWith("GET /company/company?id=7|bearer tok|"));
        assertEquals("Acme", text(activity, R.id.company_name_text_view));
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

    private static void login(String phone) throws Exception {
        MtcTestPeer.addUser(phone, "pw", "Me");
        assertTrue(LaunchActivity.isAccountValid(phone));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        LocalTaxServer.await(LoginManager::isLoggedIn);
    }
}
