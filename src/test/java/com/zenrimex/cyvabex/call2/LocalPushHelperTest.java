/*
 * Reads the local push message order that a fresh install keeps in default shared preferences as a
 * JSON array, and checks that it holds six distinct indexes including 0 and 5.
 */
package com.zenrimex.cyvabex.call2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocalPushHelperTest {

    /** The app's start on a fresh install shuffles the local push messages: all six, once. */
    @Test
    public void startShufflesTheMessagesOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // On a fresh install the stored order must count as current, so isLocalPushOutdated has to
        // report false before the order is read.
        assertFalse(LocalPushHelper.isLocalPushOutdated(context));
        JSONArray order = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("settings_local_push_message", null));
        // Duplicates collapse in the set, so an array length of six and a set size of six together
        // show that each stored index appears once.
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < order.length(); i++) {
            seen.add(order.getInt(i));
        }
        assertEquals(6, order.length());
        assertEquals(6, seen.size());
        assertTrue(seen.contains(0) && seen.contains(5));
    }
}
