/*
 * Logs the web call guide actions, create and edit outcomes, processing results and the count of
 * stored WebCallLog records.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

import com.zenrimex.cyvabex.db.WebCallLog;

import io.realm.Realm;

public final class WebCallEvents {

    public static void logGuideAction(Context context, String action) {
        Analytics2.logEvent(context, "webCallGuideActionClicked", "action", action);
    }

    /**
     * The boolean is sent as the text "ok" or "fail", since logEvent takes only strings.
     */
    public static void logCreateResult(Context context, boolean result) {
        Analytics2.logEvent(context, "webCallCreateResult", "result", result ? "ok" : "fail");
    }

    public static void logEditResult(Context context, boolean result) {
        Analytics2.logEvent(
                context, "webCallEditResult", "result", result ? "ok" : "fail");
    }

    /**
     * Counts WebCallLog rows with a query on the caller's Realm and sends the number as a string,
     * for example "3".
     */
    public static void logLogCount(Context context, Realm realm) {
        Analytics2.logEvent(context, "webCallLogCount", "count", String.valueOf(realm.where(WebCallLog.class).count()));
    }

    public static void logProcess(Context context, String result) {
        Analytics2.logEvent(context, "webCallLogProcess", "result", result);
    }

}
