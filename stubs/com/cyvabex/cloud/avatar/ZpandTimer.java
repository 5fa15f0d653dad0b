// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.avatar;

import android.content.Context;

/** Timers that wake the client; the process's own looper stands in for them. */
public final class ZpandTimer {
    static Context context;
    static String appId;
    static boolean wakeup;

    public static void init(Context ctx, String id) {
        context = ctx;
        appId = id;
    }

    public static void setWakeup(boolean b) {
        wakeup = b;
    }
}
