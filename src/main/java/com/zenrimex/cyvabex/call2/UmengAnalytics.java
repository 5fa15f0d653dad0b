/*
 * Forwards app lifecycle, page and event tracking to the Umeng MobclickAgent, but only after init
 * has found a non-empty UMENG_APPKEY in the app's meta-data. Before init, or without that key, the
 * gated calls only log or do nothing. onResume and onPause also drive the app's foreground and
 * background state whether or not analytics is enabled. onPageStart and onPageEnd are not gated
 * and report the class name of the object passed.
 */
package com.zenrimex.cyvabex.call2;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;

import java.util.HashMap;
import java.util.Map;

public final class UmengAnalytics {
    private static boolean enabled = false;

    public static void init() {
        // Must run before the other calls for events to reach the agent; it turns off the agent's
        // activity duration tracking and crash catching.
        enabled = !TextUtils.isEmpty(ActionBarUtils.getMetaData(JApplication.instance, "UMENG_APPKEY"));
        if (enabled) {
            com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
            com.umeng.analytics.MobclickAgent.setCatchUncaughtExceptions(false);
            DebugLog.info("UMMobclickAgent", "channel:" + ActionBarUtils.getMetaData(JApplication.instance, "UMENG_CHANNEL"));
            DebugLog.info("UMMobclickAgent", "deviceId:" + LoginManager.getDeviceId());
        }
    }

    public static void onResume(Context context) {
        JApplication.enterForeground();
        if (enabled) {
            com.umeng.analytics.MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context) {
        JApplication.scheduleEnterBackground();
        if (enabled) {
            com.umeng.analytics.MobclickAgent.onPause(context);
        }
    }

    public static void onPageStart(Object tag) {
        com.umeng.analytics.MobclickAgent.onPageStart(tag.getClass().getName());
    }

    public static void onPageEnd(Object tag) {
        com.umeng.analytics.MobclickAgent.onPageEnd(tag.getClass().getName());
    }

    /**
     * A non-empty label sends the labelled variant, otherwise the plain event; e.g. a label of
     * null or "" sends only the event id.
     */
    public static void onEvent(Context context, String event, String label) {
        if (enabled) {
            if (!TextUtils.isEmpty(label)) {
                DebugLog.info("UMMobclickAgent", "onEvent:" + event + "," + label);
                com.umeng.analytics.MobclickAgent.onEvent(context, event, label);
            } else {
                DebugLog.info("UMMobclickAgent", "onEvent:" + event);
                com.umeng.analytics.MobclickAgent.onEvent(context, event);
            }
        }
    }

    /**
     * Builds a two-entry map, so if key1 equals key2 then value2 replaces value1; the log line is
     * written even when analytics is disabled.
     */
    public static void onEventValue(Context context, String event, String key1, String value1, String key2, String value2) {
        DebugLog.info("UMMobclickAgent", "onEventValue:" + event + "," + key1 + "," + value1 + "," + key2 + "," + value2);
        if (enabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(key1, value1);
            map.put(key2, value2);
            com.umeng.analytics.MobclickAgent.onEvent(context, event, map);
        }
    }

    public static void onEventMap(Context context, String event, HashMap<String, String> map) {
        if (enabled) {
            com.umeng.analytics.MobclickAgent.onEvent(context, event, map);
        }
    }

    /**
     * Passes a null attribute map together with the numeric value, using the same agent
     * onEventValue call as onEventMapValue.
     */
    public static void onEventCount(Context context, String event, int value) {
        DebugLog.info("UMMobclickAgent", "onEventValue:" + event + "," + value);
        if (enabled) {
            com.umeng.analytics.MobclickAgent.onEventValue(context, event, null, value);
        }
    }

    public static void onEventMapValue(Context context, String event, Map<String, String> map, int value) {
        DebugLog.info("UMMobclickAgent", "onEventValue:" + event + "," + map + "," + value);
        if (enabled) {
            com.umeng.analytics.MobclickAgent.onEventValue(context, event, map, value);
        }
    }
}
