package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.tax.api.LocalTaxServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationListFragmentTest {

    /**
     * A company user's notification tab lists the notices sent to the user and sets the tab's
     * unread count; opening an unread notice shows its page and lowers the count once.
     */
    @Test
    public void companyUserSeesNoticesAndReadsOne() throws Exception {
        LocalTaxServer server = new LocalTaxServer();
        JApplication.instance.getTaxHelper().setAccessToken("tok");
        JApplication.instance.getTaxHelper().setUserType("user_company");
        server.bodies.put("/notify/record/self", "{\"result\":\"0\",\"data\":{\"hasNext\":false,\"list\":["
                + "{\"notifyId\":4,\"companyId\":9,\"title\":\"Tax day\",\"content\":\"Pay by Friday\",\"readState\":0}]}}");
        server.bodies.put("/notify/record/unread_count", "{\"result\":\"0\",\"data\":{\"unReadCount\":2}}");
        login("+15550000001");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = fragment(main).getView().findViewById(R.id.recycler_view);
        LocalTaxServer.await(() -> list.getAdapter().getItemCount() == 1 && main.unreadNotificationCount == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView title = list.getChildAt(0).findViewById(R.id.notification_title_text_view);
        assertEquals("Tax day", title.getText().toString());
        assertTrue(server.requests.toString().contains("/notify/record/self?"));

        shadowOf(main).getNextStartedActivity();
        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        server.stop();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("extra_url"), page.getStringExtra("extra_url")
                .endsWith("/company-notify.html?notifyId=4&companyId=9&accessToken=tok"));
        assertEquals(1, main.unreadNotificationCount);
    }

    private static NotificationListFragment fragment(MainActivity main) throws Exception {
        LocalTaxServer.await(() -> find(main) != null);
        return find(main);
    }

    private static NotificationListFragment find(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationListFragment && f.getView() != null) {
                return (NotificationListFragment) f;
            }
        }
        return null;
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
