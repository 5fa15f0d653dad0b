package com.zenrimex.cyvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.login.PasswordActivity;
import com.zenrimex.cyvabex.plus.PremiumManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountPasswordRowTest {

    /** The account rows are usable: "Change password" opens the password screen. */
    @Test
    public void changePasswordRowOpensThePasswordScreen() {
        PremiumManagerTest.login("+15550000112");
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((AccountActivity.AccountPreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content)).getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("password");
        list.measure(0, 0);
        list.layout(0, 0, 480, 8000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertEquals(PasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
