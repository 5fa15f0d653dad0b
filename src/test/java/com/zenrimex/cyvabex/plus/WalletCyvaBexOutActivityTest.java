/*
 * Opens WalletCyvaBexOutActivity through its start method for a logged-in user, after
 * CreditManager.saveCredit has stored "5". The balance must read "0.00", so the screen shows the
 * account's credit and not the saved value. Tapping the five-credit pack must toast the
 * temporarily-unavailable string and leave both stored and shown credit at "0.00". The one-month
 * premium card must be on screen according to TestSession.isOnScreen. Tapping it must attach a
 * PremiumDialog without granting VIP or premium.
 */
package com.zenrimex.cyvabex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.discover.out.CreditManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletCyvaBexOutActivityTest {

    /**
     * The wallet shows the account's credit from the server; a credit pack the store leaves
     * unpaid adds nothing, and a premium plan, on the screen below them, opens the premium dialog.
     */
    @Test
    public void unpaidCreditPackAddsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        PremiumManagerTest.login("+15550000081");
        // "5" is saved first, so the expected "0.00" proves the screen replaces the stored value
        // instead of displaying it.
        CreditManager.saveCredit("5");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WalletCyvaBexOutActivity.start(host, "test");
        Intent intent = shadowOf(host).getNextStartedActivity();
        WalletCyvaBexOutActivity activity = Robolectric.buildActivity(WalletCyvaBexOutActivity.class, intent).setup().get();
        // The looper is drained so that loading the balance has finished before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView balance = activity.findViewById(R.id.tv_balance);
        assertEquals("0.00", balance.getText().toString());

        activity.findViewById(R.id.item_plus_five_credits).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.Temporarily_unavailable), ShadowToast.getTextOfLatestToast());
        // After the unpaid pack, the stored credit must still be "0.00" and not back at the "5"
        // saved earlier.
        assertEquals("0.00", CreditManager.getCredit());
        assertEquals("0.00", balance.getText().toString());

        // the premium cards lie on the screen, below the credit cards
        View premium = activity.findViewById(R.id.item_premium_one_month);
        assertTrue(TestSession.isOnScreen(premium));
        premium.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked for among the activity's fragments, because it is shown as a
        // fragment and not as a started activity.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PremiumDialog));
        assertTrue(!PremiumUtils.isVipOrPremium(app));
    }
}
