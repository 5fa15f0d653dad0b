/*
 * Checks PremiumManager's stored state through savePremiumState, getPremiumState, isPremium and
 * getRemainingDays, while a ToggleListener records each value it is told. The test then logs in
 * and subscribes, and expects callback reason 2 with premium cleared. The login helper is shared
 * with the other plus and settings tests. It adds a user with password "pw", validates the
 * account, stores the password, sets the current user, calls LoginManager.login(1), drains the
 * looper and asserts that the session is live.
 */
package com.zenrimex.cyvabex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumManagerTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;

    /**
     * Premium state: a dated product id counts as its plan, days left round up only past five
     * minutes, an unknown id is no premium; the server's refusal of a subscription clears it.
     */
    @Test
    public void premiumStateAndRefusedSubscription() {
        Context c = RuntimeEnvironment.getApplication();
        List<Boolean> toggles = new ArrayList<>();
        ToggleListener listener = toggles::add;
        PremiumManager.addListener(listener);

        // Two days plus 600000 ms (ten minutes) must give 3 remaining days, because the extra is
        // past five minutes and the count rounds up. State 1 is expected for this dated half-year
        // id.
        PremiumManager.savePremiumState(c, "JusTalkPremiumHalfYear20171229", System.currentTimeMillis() + 2 * DAY + 600000);
        assertEquals(1, PremiumManager.getPremiumState(c));
        assertTrue(PremiumManager.isPremium(c) && PremiumUtils.isVipOrPremium(c));
        assertEquals(3, PremiumManager.getRemainingDays(c));
        // Two days plus 120000 ms (two minutes) must give 2, because the extra is under five
        // minutes and the count does not round up.
        PremiumManager.savePremiumState(c, "com.cyvabex.android.premium.monthly", System.currentTimeMillis() + 2 * DAY + 120000);
        assertEquals(2, PremiumManager.getRemainingDays(c));
        // An id outside the known plans counts as no premium and zero days, even with time left.
        PremiumManager.savePremiumState(c, "premium.other", System.currentTimeMillis() + 2 * DAY);
        assertFalse(PremiumManager.isPremium(c));
        assertEquals(0, PremiumManager.getRemainingDays(c));
        // Three values for three saves: true, true, then false for the unknown id.
        assertEquals(java.util.Arrays.asList(true, true, false), toggles);

        // An invite id makes the state premium again, so the refusal below has something to clear.
        PremiumManager.savePremiumState(c, "premium.invite.7day", System.currentTimeMillis() + DAY);
        assertTrue(PremiumManager.isPremium(c));
        login("+15550000061");
        int[] reason = {0};
        PremiumManager.subscribe(c.getPackageName(), "com.cyvabex.android.premium.monthly", "order1", "token1", "test",
                i -> reason[0] = i);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reason[0]);
        assertFalse(PremiumManager.isPremium(c));
        assertFalse(PremiumUtils.isVipOrPremium(c));
        PremiumManager.removeListener(listener);
    }

    /** Signs up an account with the phone and logs it in, as the login screens do. */
    public static void login(String phone) {
        MtcTestPeer.addUser(phone, "pw", "Me");
        assertTrue(LaunchActivity.isAccountValid(phone));
        MtcUeDb.Mtc_UeDbSetPassword("pw");
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.login(1);
        // The looper is drained so that work login posts to the main thread has run before
        // isLoggedIn is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoginManager.isLoggedIn());
    }
}
