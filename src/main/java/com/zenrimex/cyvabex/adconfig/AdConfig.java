/*
 * Reads ad and timing settings from the online config agent, turning each string parameter into a
 * number or boolean with a fixed fallback. Every getter first asks isConfigVersionOutdated; when
 * that reports true the online parameter is skipped and the fallback is used. Otherwise a missing
 * or unparsable value also ends in the fallback.
 */
package com.zenrimex.cyvabex.adconfig;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.umeng.onlineconfig.OnlineConfigAgent;

public final class AdConfig {
    public static int getShowAdOnEndCallNetState(Context context) {
        String config;
        if (isConfigVersionOutdated(context)) {
            JApplication.instance.getSyncHelper();
            config = "";
        } else {
            config = OnlineConfigAgent.getInstance().getConfigParams(context, "show_ad_on_end_call_net_state");
        }
        // An empty or non-numeric string makes Integer.valueOf throw, so the result stays 0.
        int result = 0;
        try {
            result = Integer.valueOf(config);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static long getEndCallAdInterval(Context context) {
        String config;
        if (isConfigVersionOutdated(context)) {
            JApplication.instance.getSyncHelper();
            config = "";
        } else {
            config = OnlineConfigAgent.getInstance().getConfigParams(context, "end_call_ad_show_interval");
        }
        // The fallback is 43,200,000 ms, which is 12 hours, kept when the string is empty or not a
        // valid long.
        long result = 43200000L;
        try {
            result = Long.valueOf(config);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static int getWaitMsBeforeSuspend(Context context) {
        String config;
        if (isConfigVersionOutdated(context)) {
            JApplication.instance.getSyncHelper();
            config = "";
        } else {
            config = OnlineConfigAgent.getInstance().getConfigParams(context, "WaitMsBeforeSuspend");
        }
        // 300 * 1000 = 300,000 ms, five minutes, kept when parsing fails.
        int result = 300 * 1000;
        try {
            result = Integer.valueOf(config);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static boolean isShowMinCall(Context context) {
        // The kids channel gets false before any config is read.
        if (JApplication.isKidsChannel()) {
            return false;
        }
        boolean result = false;
        if (isConfigVersionOutdated(context)) {
            JApplication.instance.getSyncHelper();
        } else {
            String config = OnlineConfigAgent.getInstance().getConfigParams(context, "show_min_call");
            try {
                // Boolean.valueOf gives true only for "true" in any letter case; null or other
                // text gives false without throwing.
                result = Boolean.valueOf(config);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    // True when the local config version is at least the online one, or the online one can't be read.
    public static boolean isConfigVersionOutdated(Context context) {
        boolean result = false;
        JApplication.instance.getSyncHelper();
        String version = "";
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        try {
            // A missing or non-numeric online configVersion throws here, and the catch then
            // reports true.
            int onlineVersion = Integer.valueOf(OnlineConfigAgent.getInstance()
                    .getConfigParams(context, "configVersion"));
            if (Integer.valueOf(version) >= onlineVersion) {
                result = true;
            }
        } catch (Exception e) {
            result = true;
        }
        return result;
    }
}
