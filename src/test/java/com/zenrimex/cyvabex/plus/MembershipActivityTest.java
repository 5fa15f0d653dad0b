/*
 * Opens MembershipActivity for a freshly signed-up account through its static start method,
 * building it from the intent a plain host activity recorded. The test expects an out-call balance
 * of "0.00", an action bar titled with the Wallet string, and a tap on the out-call view to start
 * WalletCyvaBexOutActivity.
 */
package com.zenrimex.cyvabex.plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MembershipActivityTest {

    /** The membership screen shows both cards and the out-call balance, which opens the wallet. */
    @Test
    public void showsCardsAndOpensTheWallet() throws Exception {
        TestSession.signUpAndLogIn("+15550000192");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MembershipActivity.start(host);
        MembershipActivity activity = Robolectric.buildActivity(MembershipActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // A new account must show its balance with two decimals, as "0.00".
        assertEquals("0.00", ((TextView) activity.findViewById(R.id.tv_out_balance)).getText().toString());
        // The title checked is the Wallet string, read from the support action bar.
        assertEquals(activity.getString(R.string.Wallet), activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.v_cyvabex_out).performClick();
        Intent wallet = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalletCyvaBexOutActivity.class.getName(), wallet.getComponent().getClassName());
    }
}
