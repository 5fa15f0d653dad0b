/*
 * Sends analytics events and user properties to UmengAnalytics and Firebase. logEvent reads its
 * variadic arguments as key/value pairs. It copies them into a HashMap for UmengAnalytics and an
 * EventBuilder bundle for Firebase, and calls Analytics.refresh before sending. The call-audio,
 * hack-user, balance and payment methods report only to UmengAnalytics, with a single string
 * value. setUserProperties writes its pairs as Firebase user properties.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.call2.UmengAnalytics;

import java.util.HashMap;

public final class Analytics2 {

    /**
     * Arguments alternate key and value. For example, logEvent(ctx, "addFriend", "from", "x",
     * "type", "uid") yields the map {from=x, type=uid} and a bundle holding the same two strings.
     * With no pairs, UmengAnalytics gets a null value and Firebase a null bundle. A repeated key
     * keeps its last value in both.
     */
    public static void logEvent(Context context, String event, String... keyAndValues) {
        if (keyAndValues.length == 0) {
            Analytics.refresh();

            UmengAnalytics.onEvent(context, event, (String) null);
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
            fa.logEvent(event, null);
        } else {
            // An odd count is rejected before anything is built or sent. This keeps the i + 1 read
            // in the loop below in range.
            if (keyAndValues.length % 2 != 0) {
                throw new IllegalArgumentException("keyAndValues must appear in pairs");
            }

            EventBuilder builder = new EventBuilder();
            final HashMap<String, String> map = new HashMap<>();
            for (int i = 0; i < keyAndValues.length; i += 2) {
                String k = keyAndValues[i];
                String v = keyAndValues[i + 1];
                map.put(k, v);
                builder.put(k, v);
            }

            Analytics.refresh();

            UmengAnalytics.onEventMap(context, event, map);
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
            fa.logEvent(event, builder.bundle);
        }
    }

    /**
     * With no pairs the method returns early, so nothing reaches Firebase and refresh is skipped.
     * An odd count throws before any property is set, so a bad call never applies half its pairs.
     */
    public static void setUserProperties(Context context, String... keyAndValues) {
        if (keyAndValues.length == 0) {
            return;
        }

        if (keyAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("keyAndValues must appear in pairs");
        }

        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        for (int i = 0; i < keyAndValues.length; i += 2) {
            String k = keyAndValues[i];
            String v = keyAndValues[i + 1];
            params.putString(k, v);
            instance.setUserProperty(k, v);
        }

        if (JApplication.instance != null) {
            JApplication.instance.getProfileHelper();
        }
    }

    /**
     * Sets the id that Firebase attaches to the user's later events.
     */
    public static void setUserId(Context context, String userId) {
        FirebaseAnalytics.getInstance(context).setUserId(userId);
    }

    /**
     * A request to the named server API starts, fails, or fails for good.
     */
    public static void logRequestStart(Context context, String api) {
        // Goes through logEvent, so the event reaches both UmengAnalytics and Firebase with api as
        // its one parameter. The two methods below differ only in the event name.
        logEvent(context, "requestStart", "api", api);
    }

    public static void logRequestFail(Context context, String api) {
        logEvent(context, "requestFail", "api", api);
    }

    public static void logFailure(Context context, String api) {
        logEvent(context, "failure", "api", api);
    }

    /**
     * Only UmengAnalytics receives this event, with the error text as its string value; Firebase
     * is not called. The next two methods follow the same pattern under their own event names.
     */
    public static void logCallAudioStartFailed(Context context, String error) {
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        Analytics.refresh();

        UmengAnalytics.onEvent(context, "call_audio_start_failed", error);
    }

    public static void logCallAudioRestartFailed(Context context, String error) {
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        Analytics.refresh();

        UmengAnalytics.onEvent(context, "call_audio_restart_failed", error);
    }

    public static void logCallAudioSyncStartFailed(Context context, String error) {
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        Analytics.refresh();
        UmengAnalytics.onEvent(context, "call_audio_sync_start_failed", error);
    }

    public static void logPlusHackUser(Context context, String info) {
        EventBuilder bundle = new EventBuilder().put("info", info);
        Analytics.refresh();

        UmengAnalytics.onEvent(context, "plus_hack_user", info);
    }

    /**
     * No detail is sent: UmengAnalytics gets a null string value.
     */
    public static void logMinCallOutOfBalance(Context context) {
        Analytics.refresh();

        UmengAnalytics.onEvent(context, "MinCallOutOfBalance", (String) null);
    }

    /**
     * The json text goes to UmengAnalytics whole, as one string value, and is not parsed here.
     */
    public static void logPaymentCommonInvoke(Context context, String json) {
        EventBuilder bundle = new EventBuilder().put("info", json);
        Analytics.refresh();

        UmengAnalytics.onEvent(context, "PaymentCommonInvoke", json);
    }

    public static void logPaymentCommonFailed(Context context, String json) {
        EventBuilder builder = new EventBuilder().put("info", json);
        Analytics.refresh();

        UmengAnalytics.onEvent(context, "PaymentCommonFailed", json);
    }
}
