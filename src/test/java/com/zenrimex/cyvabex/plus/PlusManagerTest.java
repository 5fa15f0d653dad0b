/*
 * Checks PlusManager's VIP rule against the default shared preferences. A future plusExpireTime
 * alone is not VIP, adding the monthly plan in plusSubscriptionType makes it VIP, and an expiry
 * moved into the past removes it. The test then logs a user in, registers a ToggleListener that
 * records every value it receives, and subscribes. The callback must report 2, the state must read
 * not VIP and expired, and the listener must have heard exactly one false.
 */
package com.zenrimex.cyvabex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlusManagerTest {

    /**
     * VIP needs a known plan and a future expiry; the server's refusal of a Plus subscription
     * clears a VIP state and tells the listeners.
     */
    @Test
    public void vipNeedsPlanAndExpiryAndRefusalClearsIt() {
        Context c = RuntimeEnvironment.getApplication();
        // 86400000 ms is one day, so future is one day ahead and future minus two days is one day
        // behind.
        long future = System.currentTimeMillis() + 86400000L;
        PreferenceManager.getDefaultSharedPreferences(c).edit().putLong("plusExpireTime", future).apply();
        assertFalse(PlusManager.isVip(c));
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("plusSubscriptionType", "com.cyvabex.android.vip.monthly").apply();
        assertTrue(PlusManager.isVip(c) && PremiumUtils.isVipOrPremium(c));
        PreferenceManager.getDefaultSharedPreferences(c).edit().putLong("plusExpireTime", future - 2 * 86400000L).apply();
        assertFalse(PlusManager.isVip(c));
        // The expiry is moved back into the future so that the refusal, not the date, is what
        // clears VIP below.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putLong("plusExpireTime", future).apply();

        PremiumManagerTest.login("+15550000131");
        List<Boolean> toggles = new ArrayList<>();
        ToggleListener listener = toggles::add;
        PlusManager.addListener(listener);
        int[] result = {0};
        PlusManager.subscribe(c.getPackageName(), "com.cyvabex.android.vip.monthly", "order1", "token1", "test",
                r -> result[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, result[0]);
        assertFalse(PlusManager.isVip(c));
        assertTrue(PlusManager.isExpired(c));
        // A list holding only false shows that the refusal was announced once and that no true was
        // sent while subscribing.
        assertEquals(java.util.Collections.singletonList(false), toggles);
        // The listener is removed so it does not outlive this test.
        PlusManager.removeListener(listener);
    }
}
