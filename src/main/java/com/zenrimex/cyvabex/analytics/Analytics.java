package com.zenrimex.cyvabex.analytics;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.facebook.FeatureFlags;

public final class Analytics {

    /**
     * Does nothing until JApplication.instance is set. It runs before every event is sent.
     */
    public static void refresh() {
        if (JApplication.instance != null) {
            JApplication.instance.getProfileHelper();
            FeatureFlags.checkCaller();
        }
    }

}
