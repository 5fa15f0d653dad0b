package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.tax.api.LocalTaxServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationBeReadDetailActivityTest {

    /** A company's read detail shows its three contacts, each marked read or not read. */
    @Test
    public void showsWhichContactsRead() throws Exception {
        LocalTaxServer server = new LocalTaxServer();
        JApplication.instance.getTaxHelper().setAccessToken("tok");
        server.body = "{\"result\":\"0\",\"data\":{\"company\":{\"name\":\"Acme\",\"taxNumber\":\"T-7\"},\"users\":["
                + "{\"name\":\"Lee\",\"position\":\"Legal\",\"phone\":\"1\",\"readState\":1},"
                + "{\"name\":\"Kim\",\"position\":\"Finance\",\"phone\":\"2\",\"readState\":0},"
                + "{\"name\":\"Ray\",\"position\":\"Handler\",\"phone\":\"3\",\"readState\":1}]}}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationBeReadDetailActivity.class)
                .putExtra("param_company_id", "7").putExtra("param_notify_id", "12");
        Activity activity = Robolectric.buildActivity(NotificationBeReadDetailActivity.class, intent).setup().get();
        LocalTaxServer.await(() -> "Acme".equals(text(activity, R.id.company_name_text_view)));
        server.stop();

        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("GET /notify/record/detail?") && request.contains("companyId=7")
                && request.contains("notifyId=12"));
        assertEquals("Kim", text(activity, R.id.company_financial_name));
        assertEquals(activity.getString(R.string.already_read), text(activity, R.id.legal_person_status_text_view));
        assertEquals(activity.getString(R.string.not_read), text(activity, R.id.financial_status_text_view));
        assertEquals(activity.getString(R.string.already_read), text(activity, R.id.handler_status_text_view));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
