/*
 * Asks the running application for its profile helper, but only when the application instance
 * exists.
 */
package com.zenrimex.cyvabex.analytics;

import com.zenrimex.cyvabex.JApplication;

public final class Analytics {

    public static void refresh() {
        if (JApplication.instance != null) {
            JApplication.instance.getProfileHelper();
        }
    }

}
