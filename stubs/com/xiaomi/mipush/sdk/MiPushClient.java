// Stand-in for Xiaomi MiPush's client (com.xiaomi.mipush.sdk.MiPushClient), a push service that
// is not served here: it only keeps the registration the app asked for; no push ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {

    private static String sAppId;
    private static String sUserAccount;
    private static boolean sEnabled;

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
    }

    public static void unregisterPush(Context context) {
        sAppId = null;
        sUserAccount = null;
    }

    public static void enablePush(Context context) {
        sEnabled = true;
    }

    public static void disablePush(Context context) {
        sEnabled = false;
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        sUserAccount = userAccount;
    }

    public static void clearNotification(Context context) {
    }
}
