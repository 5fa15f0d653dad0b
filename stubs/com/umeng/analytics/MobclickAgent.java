// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), a service that is not served
// here: it accepts the app's page and event reports and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void setCatchUncaughtExceptions(boolean catchExceptions) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }
}
