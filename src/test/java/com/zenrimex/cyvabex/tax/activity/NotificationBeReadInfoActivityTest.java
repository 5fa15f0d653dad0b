package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
public class NotificationBeReadInfoActivityTest {

    /**
     * Who read an announcement: the unread companies come first; the read tab asks again and
     * replaces the list; a company opens its read detail.
     */
    @Test
    public void unreadThenReadCompaniesReplaceEachOther() throws Exception {
        LocalTaxServer server = new LocalTaxServer();
        JApplication.instance.getTaxHelper().setAccessToken("tok");
        server.body = list(3, "Unread Co");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationBeReadInfoActivity.class)
                .putExtra("param_notify_id", "12").putExtra("param_notify_title", "Tax day");
        NotificationBeReadInfoActivity activity = Robolectric.buildActivity(NotificationBeReadInfoActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalTaxServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Unread Co", name(list));

        server.body = list(5, "Read Co");
        activity.findViewById(R.id.already_read_notification_button).performClick();
        LocalTaxServer.await(() -> server.requests.size() == 2 && "Read Co".equals(name(list)));
        server.stop();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(server.requests.get(0), server.requests.get(0).contains("readState=0"));
        assertTrue(server.requests.get(1), server.requests.get(1).contains("readState=1"));
        assertTrue(server.requests.get(1).contains("notifyId=12"));

        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationBeReadDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("param_company_id"));
        assertEquals("12", detail.getStringExtra("param_notify_id"));
    }

    private static String list(int id, String name) {
        return "{\"result\":\"0\",\"data\":{\"list\":[{\"id\":" + id + ",\"name\":\"" + name + "\",\"taxNumber\":\"T\"}]}}";
    }

    private static String name(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildCount() == 0 ? null
                : ((TextView) list.getChildAt(0).findViewById(R.id.company_name_text_view)).getText().toString();
    }
}
