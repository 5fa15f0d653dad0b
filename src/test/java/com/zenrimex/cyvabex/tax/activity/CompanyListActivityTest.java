package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
public class CompanyListActivityTest {

    /** The related-company list asks for the phone's companies, shows them and opens one for a result. */
    @Test
    public void relatedCompaniesLoadAndOpenTheDetail() throws Exception {
        LocalTaxServer server = new LocalTaxServer();
        JApplication.instance.getTaxHelper().setAccessToken("tok");
        server.body = "{\"result\":\"0\",\"data\":{\"hasNext\":false,\"list\":["
                + "{\"id\":7,\"name\":\"Acme\",\"taxNumber\":\"T-7\",\"userList\":[]}]}}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyListActivity.class)
                .putExtra("show_type", "type_related_company_list").putExtra("phone_number", "13800000000");
        CompanyListActivity activity = Robolectric.buildActivity(CompanyListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalTaxServer.await(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        server.stop();

        String request = server.requests.get(0);
        assertEquals("GET /company/by_phone", request.substring(0, request.indexOf('?')));
        for (String part : new String[] {"phone=13800000000", "pageSize=30", "pageNum=1", "|bearer tok|"}) {
            assertEquals(part, true, request.contains(part));
        }
        TextView name = list.getChildAt(0).findViewById(R.id.company_name_text_view);
        assertEquals("Acme", name.getText().toString());

        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CompanyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("param_company_id"));
    }
}
