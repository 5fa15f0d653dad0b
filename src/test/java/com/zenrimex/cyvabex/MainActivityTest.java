package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Signs up a user on the service and logs in as the phone login does; returns the uid. */
    public static String logIn(String phone) {
        String uid = MtcTestPeer.addUser(phone, "secret1", "Me");
        logInAs(phone);
        return uid;
    }

    /** Logs in as a user signed up with MtcTestPeer.addUser(phone, "secret1", ...). */
    public static void logInAs(String phone) {
        LaunchActivity.isAccountValid(phone);
        MtcUeDb.Mtc_UeDbSetPassword("secret1");
        LoginManager.login(1);
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
    }

    /** The list's row that shows the text, made and bound by the list's own adapter; null if none. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, String text) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (shows(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Whether the view or one of its children shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A logged-in user gets the four tabs; a shared-profile link opens that person's profile under
     * the nick name the service gives, the friends command of a link turns to the friends tab, whose
     * toolbar opens add-friends.
     */
    @Test
    public void mainScreenFollowsLinksAndOpensAddFriends() {
        MtcTestPeer.addUser("15550201", "pw", "Alice");
        logIn("15550200");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("extra_from_uri", Uri.parse("https://app.local/u?u=15550201"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = c.get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("15550200", ((TextView) main.findViewById(R.id.nav_mobile_number)).getText().toString());
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        Person person = info.getParcelableExtra("person");
        assertEquals("Alice", person.displayName);
        assertNotNull(person.uid);

        c.newIntent(new Intent().putExtra("extra_from_uri", Uri.parse("https://app.local/open?source=push&name=friends")));
        assertEquals(3, pager.getCurrentItem());

        Toolbar toolbar = main.tabFragments.get(3).getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_add_friends, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFriendsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("scenario", -1));
    }
}
