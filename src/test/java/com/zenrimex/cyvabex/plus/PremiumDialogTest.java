/*
 * Shows PremiumDialog over an AboutActivity for a logged-in user, using createArguments with 2 and
 * a source tag, and taps its purchase button. The test expects a failure toast that names CyvaBex
 * Premium, and expects neither the premium state nor the VIP-or-premium state to be set
 * afterwards.
 */
package com.zenrimex.cyvabex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyvabex.R;
import com.zenrimex.cyvabex.settings.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumDialogTest {

    /** Buying Premium when the store leaves it unpaid fails with a notice and grants nothing. */
    @Test
    public void unpaidPurchaseGrantsNoPremium() {
        Context c = RuntimeEnvironment.getApplication();
        PremiumManagerTest.login("+15550000161");
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PremiumDialog dialog = PremiumDialog.show(host.getSupportFragmentManager(),
                PremiumDialog.createArguments(2, "walletCyvaBexOutActivity"));
        // The looper is drained so the dialog fragment is attached and has a view before getView
        // is used.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.getView().findViewById(R.id.purchase_button_inner).performClick();
        // The looper is drained again so any posted result of the purchase has run before the
        // latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(c.getString(R.string.Get_CyvaBex_Plus_failed_description, c.getString(R.string.CyvaBex_Premium)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(PremiumManager.isPremium(c));
        assertFalse(PremiumUtils.isVipOrPremium(c));
    }
}
