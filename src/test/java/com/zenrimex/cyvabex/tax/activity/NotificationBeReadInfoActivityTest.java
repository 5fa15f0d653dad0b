/*
 * Follows notice "4" on NotificationBeReadInfoActivity. The list first holds the unread companies,
 * one row for Acme Trading. The already-read button makes the screen ask again and replace the
 * rows with the read companies, one row for Birch Foods. Clicking that row starts
 * NotificationBeReadDetailActivity with both the company id and the notice id. The name helper
 * lays the list out on every call, because rows exist only after layout.
 */
package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

@RunWith(RobolectricTestRunner.class)
public class NotificationBeReadInfoActivityTest {

    /**
     * Who read an announcement: the unread companies come first; the read tab asks again and
     * replaces the list; a company opens its read detail.
     */
    @Test
    public void unreadThenReadCompaniesReplaceEachOther() throws Exception {
        JApplication.instance.getTaxHelper().setAccessToken(CompanyServer.start().token("+8613800000001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationBeReadInfoActivity.class)
                .putExtra("param_notify_id", "4").putExtra("param_notify_title", "Tax day");
        NotificationBeReadInfoActivity activity = Robolectric.buildActivity(NotificationBeReadInfoActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Checking the count as well as the adapter waits for the unread answer itself, not merely
        // for an attached adapter.
        TestSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Acme Trading", name(list));

        activity.findViewById(R.id.already_read_notification_button).performClick();
        // The wait is on the first row's name, not the count, because both lists hold exactly one
        // company; only the name shows that the read list replaced the unread one.
        TestSession.await(() -> "Birch Foods".equals(name(list)));
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationBeReadDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("8", detail.getStringExtra("param_company_id"));
        // The notice id comes from the intent that opened this screen, and the company id comes
        // from the clicked row.
        assertEquals("4", detail.getStringExtra("param_notify_id"));
    }

    /**
     * Lays the list out at 480x800 so the adapter binds its visible rows, then returns the first
     * row's company name. While the list is empty it returns null, which lets the await conditions
     * poll without throwing.
     */
    private static String name(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildCount() == 0 ? null
                : ((TextView) list.getChildAt(0).findViewById(R.id.company_name_text_view)).getText().toString();
    }
}
