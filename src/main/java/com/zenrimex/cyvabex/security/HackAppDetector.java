package com.zenrimex.cyvabex.security;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenrimex.cyvabex.analytics.Analytics2;

/**
 * Finds installed apps that fake in-app purchases; purchases are refused while one is present.
 */
public final class HackAppDetector {
    private static final String[] HACK_PACKAGES = {
            "com.chelpus.lackypatch",
            "com.chelpus.luckypatcher",
            "com.dimonvideo.luckypatcher",
            "com.forpda.lp",
            "com.android.vending.billing.InAppBillingService.LUCK",
            "com.android.vending.billing.InAppBillingService.COIN",
            "cc.madkite.freedom",
            "cc.cz.madkite.freedom"
    };

    /**
     * True when one of the apps is installed; the first one found is reported to analytics.
     */
    public static boolean checkHackApps(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : HACK_PACKAGES) {
            try {
                pm.getPackageInfo(packageName, 0);
                Analytics2.logPlusHackUser(context, packageName);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
