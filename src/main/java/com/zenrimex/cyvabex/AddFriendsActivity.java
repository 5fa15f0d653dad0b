/*
 * Hosts the suggestions fragment as a single-fragment screen, and logs an analytics event when it
 * was opened from a notification.
 */
package com.zenrimex.cyvabex;

import android.os.Bundle;

import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.cyvabex.R;

public class AddFriendsActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.Add_friends);
    }

    @Override
    protected String getPageName() {
        return "AddFriendsActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag defaults to false, so ordinary launches log nothing.
        boolean isOpenFromNotification = getIntent().getBooleanExtra("open_from_notification", false);
        if (isOpenFromNotification) {
            Analytics2.logEvent(this, "joinedCyvaBexNotificationOpen",
                    new String[]{"from", "suggestedFriendsContacts"});
        }
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            // -1 is passed when the intent carries no scenario.
            int scenario = getIntent().getIntExtra("scenario", -1);
            getSupportFragmentManager().beginTransaction().add(R.id.content, SuggestionsFragment.newInstance(scenario)).commitAllowingStateLoss();
        }
    }
}
