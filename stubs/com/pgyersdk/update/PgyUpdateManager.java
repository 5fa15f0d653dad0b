// Stand-in for the pgyer update SDK (com.pgyersdk.update.PgyUpdateManager), a service that is
// not served here: no update server is asked, so no update is ever offered.
package com.pgyersdk.update;

import android.app.Activity;

public final class PgyUpdateManager {

    private PgyUpdateManager() {
    }

    public static void register(Activity activity) {
    }

    public static void unregister() {
    }
}
