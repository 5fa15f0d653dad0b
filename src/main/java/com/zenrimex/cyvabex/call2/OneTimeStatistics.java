/*
 * Sends each analytics event id at most once by keeping a true flag per id in the "statistics"
 * preferences and skipping the send once that flag is set; the flag is written even when analytics
 * is disabled.
 */
package com.zenrimex.cyvabex.call2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 确保只统计记录一次
 */
public final class OneTimeStatistics {
    public static void recordOnce(Context context, String eventId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("statistics", 0);
        boolean recorded = sharedPreferences.getBoolean(eventId, false);
        if (!recorded) {
            UmengAnalytics.onEvent(context, eventId, null);
            sharedPreferences.edit().putBoolean(eventId, true).apply();
        }
    }
}
