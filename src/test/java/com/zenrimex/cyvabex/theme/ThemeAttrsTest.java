/*
 * Builds ThemeAttrs from two theme styles. It checks that the first reads back its display name,
 * its color as an ARGB int and its own style id. It also checks that the two styles get different
 * themeId values.
 */
package com.zenrimex.cyvabex.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeAttrsTest {

    /** ThemeManager.init reads every theme this way; the theme screen lists them by name. */
    @Test
    public void readsThemeFromItsStyle() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeAttrs roseRed = new ThemeAttrs(context, R.style.Theme_Pure_RoseRed);
        ThemeAttrs sea = new ThemeAttrs(context, R.style.Theme_Personality_Sea);

        assertEquals("Rose red", roseRed.getName());
        assertEquals(0xFFE91E63, roseRed.themeColor);
        assertEquals(R.style.Theme_Pure_RoseRed, roseRed.appTheme);
        // Only distinctness is checked; the exact themeId values are left open.
        assertTrue(roseRed.themeId != sea.themeId);
    }
}
