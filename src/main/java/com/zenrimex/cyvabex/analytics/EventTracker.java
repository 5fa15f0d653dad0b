/*
 * Records an addFriend event: where it started and whether the friend was found by uid or phone.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

public final class EventTracker {

    public static void logAddFriend(Context context, String from, boolean byUid) {
        Analytics2.logEvent(context, "addFriend", "from", from, "type", byUid ? "uid" : "phone");
    }
}
