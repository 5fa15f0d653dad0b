/*
 * Converts between dp and px with the application's display density; the added 0.5 rounds to
 * nearest, so 3 dp at density 1.5 gives 5 px.
 */
package com.zenrimex.cyvabex.util;

import com.zenrimex.cyvabex.JApplication;

public final class DensityUtil {

    public static int dpToPx(float dp) {
        return (int) (dp * JApplication.instance.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / JApplication.instance.getResources().getDisplayMetrics().density + 0.5f);
    }
}
