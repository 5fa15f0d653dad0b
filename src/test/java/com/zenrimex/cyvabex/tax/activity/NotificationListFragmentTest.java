/*
 * Runs MainActivity as company user +8613800000002, with the server's token and the "user_company"
 * type set before the activity starts. It finds the NotificationListFragment once its view exists
 * and waits for one notice titled "Tax day" with MainActivity's unreadNotificationCount at 1. It
 * then clicks the row twice: the count must drop once, to 0, and a WebViewActivity must start on
 * the company-notify page. Fetching that page URL records the read on the server. A refresh with
 * the count forced to -1 must then bring it back as 0 from the server.
 */
package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.tax.api.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class NotificationListFragmentTest {

    /**
     * A company user's notification tab lists the notice sent to the user's company and sets the
     * tab's unread count; opening it shows its page, lowers the count once, and the server then
     * counts it read.
     */
    @Test
    public void companyUserSeesNoticesAndReadsOne() throws Exception {
        TestSession.signUpAndLogIn("+8613800000002");
        JApplication.instance.getTaxHelper().setAccessToken(CompanyServer.start().token("+8613800000002"));
        JApplication.instance.getTaxHelper().setUserType("user_company");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = fragment(main).getView().findViewById(R.id.recycler_view);
        // The list size and the count are awaited in one condition, since the two can settle at
        // different times.
        TestSession.await(() -> list.getAdapter().getItemCount() == 1 && main.unreadNotificationCount == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView title = list.getChildAt(0).findViewById(R.id.notification_title_text_view);
        assertEquals("Tax day", title.getText().toString());

        // Drains any activity MainActivity started during setup, so the next
        // getNextStartedActivity returns the one the row click opens.
        shadowOf(main).getNextStartedActivity();
        list.getChildAt(0).performClick();
        // The second click on the same notice must not lower the count again: 1 becomes 0, not -1.
        list.getChildAt(0).performClick();
        assertEquals(0, main.unreadNotificationCount);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL itself is the failure message, so a mismatch shows what was built; the query
        // must hold notifyId 4 then companyId 7, followed by more parameters.
        assertTrue(page.getStringExtra("extra_url"), page.getStringExtra("extra_url").contains("/company-notify.html?notifyId=4&companyId=7&"));

        // the page, as the web view loads it, records the read: the server's count drops too
        new URL(page.getStringExtra("extra_url")).openStream().close();
        // Setting -1 first means the await below passes only once the refresh writes a new value,
        // not on the 0 left by the click.
        main.unreadNotificationCount = -1;
        fragment(main).onRefresh();
        TestSession.await(() -> main.unreadNotificationCount == 0);
    }

    /**
     * Waits until MainActivity has attached a NotificationListFragment with a created view, then
     * looks it up again to return it.
     */
    private static NotificationListFragment fragment(MainActivity main) throws Exception {
        TestSession.await(() -> find(main) != null);
        return find(main);
    }

    /**
     * Returns the first NotificationListFragment among the support fragments whose view exists,
     * else null; fragments without a view are skipped because callers read widgets from the view.
     */
    private static NotificationListFragment find(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationListFragment && f.getView() != null) {
                return (NotificationListFragment) f;
            }
        }
        return null;
    }
}
