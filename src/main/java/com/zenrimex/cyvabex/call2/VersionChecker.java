/*
 * Decides whether the installed app is current, has a newer version available or is below a forced
 * minimum, using Umeng online config parameters. It then tells registered listeners a level of 0,
 * 1 or 2. fetchOnlineConfig registers the config listener, requests an update and applies the
 * cached parameters at once; each later data arrival applies them again. applyOnlineConfig stores
 * the new and forced versions in default shared preferences, and getNewVersion reads the stored
 * new version back. Listener additions and removals are posted to LoginManager.handler.
 */
package com.zenrimex.cyvabex.call2;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.adconfig.AdConfig;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.util.ArrayList;

import org.json.JSONObject;

public final class VersionChecker {
    /**
     * Combined with the APP_CHANNEL meta-data value to form the per-channel key for the newest
     * version.
     */
    private static final String NEW_VERSION_PREFIX = "NewVersion_";

    private static final String FORCED_VERSION_PREFIX = "ForcedVersion";
    /**
     * Forced-version key used instead of FORCED_VERSION_PREFIX when the app runs as the kids
     * channel.
     */
    private static final String FORCED_VERSION_CYVABEX = "ForcedVersionCyvaBexKids";

    private static final String PREFERENCE_VERSION_CHECKER_NEW_VERSION = "VersionCheckerNewVersion";
    private static final String PREFERENCE_VERSION_CHECKER_IGNORED_VERSION = "VersionCheckerIgnoredVersion";
    private static final String PREFERENCE_VERSION_CHECKER_FORCED_VERSION = "VersionCheckerForcedVersionCode";

    /**
     * Runs on each online config arrival: it stops local pushes, then recomputes the level from
     * the new parameters.
     */
    private static UmengOnlineConfigureListener onlineConfigListener = new UmengOnlineConfigureListener() {
        @Override
        public void onDataReceived(JSONObject data) {
            LocalPushHelper.stopLocalPush(JApplication.instance);
            applyOnlineConfig();
        }
    };

    private static ArrayList<VersionListener> listeners = new ArrayList<>();

    /**
     * Posting to the handler keeps all list changes on that handler's thread, and the contains
     * check makes adding the same listener twice a no-op.
     */
    public static void addListener(final VersionListener listener) {
        LoginManager.handler.post(new Runnable() {
            public void run() {
                if (!VersionChecker.listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        });

    }

    public static void removeListener(final VersionListener listener) {
        LoginManager.handler.post(new Runnable() {
            public void run() {
                listeners.remove(listener);
            }
        });
    }

    public static boolean isUpdateCheckEnabled() {
        return false;
    }

    public interface VersionListener {
        public void onStatusChanged(int level);
    }

    /**
     * Returns the stored newest version only when it is strictly above the installed version name,
     * otherwise null; e.g. a stored "2.1" with "2.0.5" installed returns "2.1", while a stored
     * "2.0" returns null.
     */
    public static String getNewVersion() {
        String current = VersionChecker.getAppVersionName(JApplication.instance);
        if (!TextUtils.isEmpty(current)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JApplication.instance);
            String newVersion = sp.getString(PREFERENCE_VERSION_CHECKER_NEW_VERSION, "");
            if (!TextUtils.isEmpty(newVersion)) {
                if (compareVersions(newVersion, current) > 0) {
                    return newVersion;
                }
            }
        }
        return null;
    }

    public static void setIgnoredVersion(String version) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JApplication.instance);
        sp.edit().putString(PREFERENCE_VERSION_CHECKER_IGNORED_VERSION, version).apply();
    }

    /**
     * An empty version counts as ignored; otherwise it is ignored when the stored ignored version
     * is equal or higher, e.g. ignored "1.4" hides "1.4" and "1.3.9" but not "1.5".
     */
    public static boolean isVersionIgnored(String version) {
        if (TextUtils.isEmpty(version)) {
            return true;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JApplication.instance);
        String ignoredVersion = sp.getString(PREFERENCE_VERSION_CHECKER_IGNORED_VERSION, "");
        return !TextUtils.isEmpty(ignoredVersion) && compareVersions(ignoredVersion, version) >= 0;
    }

    public static void fetchOnlineConfig() {
        OnlineConfigAgent.getInstance().setOnlineConfigListener(onlineConfigListener);
        OnlineConfigAgent.getInstance().updateOnlineConfig(JApplication.instance);
        JApplication.instance.getSyncHelper();
        applyOnlineConfig();
    }

    /**
     * Gives level 2 when the installed version is below a non-empty forced version, which is then
     * saved. Otherwise the saved forced version is cleared, and the level is 1 when the installed
     * version is below a non-empty new version, else 0. E.g. installed "1.2.0" and forced "1.3"
     * compare 2 < 3, giving level 2. Nothing happens when the installed version name cannot be
     * read.
     */
    private static void applyOnlineConfig() {
        String currentVersion = VersionChecker.getAppVersionName(JApplication.instance);
        if (!TextUtils.isEmpty(currentVersion)) {
            Context context = JApplication.instance;
            String key = NEW_VERSION_PREFIX + ActionBarUtils.getMetaData(JApplication.instance , "APP_CHANNEL");
            String newVersion;
            // When AdConfig.isConfigVersionOutdated returns true, both the new and the forced
            // version are treated as empty, which yields level 0 and clears the saved forced
            // version.
            if (AdConfig.isConfigVersionOutdated(context)) {
                JApplication.instance.getSyncHelper();
                newVersion = "";
            } else {
                newVersion = OnlineConfigAgent.getInstance().getConfigParams(context, key);
            }
            String forcedKey = JApplication.isKidsChannel() ? FORCED_VERSION_CYVABEX : FORCED_VERSION_PREFIX;
            String forcedVersion;
            if (AdConfig.isConfigVersionOutdated(context)) {
                JApplication.instance.getSyncHelper();
                forcedVersion = "";
            } else {
                forcedVersion = OnlineConfigAgent.getInstance().getConfigParams(context, forcedKey);
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JApplication.instance);
            // The raw new version is stored even when it is not newer; getNewVersion filters it
            // against the installed version.
            sp.edit().putString(PREFERENCE_VERSION_CHECKER_NEW_VERSION, newVersion).apply();
            if (!TextUtils.isEmpty(forcedVersion)) {
                if (compareVersions(currentVersion, forcedVersion) < 0) {
                    saveForcedVersion(forcedVersion);
                    notifyListeners(2);
                } else {
                    saveForcedVersion("");
                    if (!TextUtils.isEmpty(newVersion)) {
                        if (compareVersions(currentVersion, newVersion) < 0) {
                            notifyListeners(1);
                        } else {
                            notifyListeners(0);
                        }
                    } else {
                        notifyListeners(0);
                    }
                }
            } else if (!TextUtils.isEmpty(newVersion)) {
                saveForcedVersion("");
                if (compareVersions(currentVersion, newVersion) < 0) {
                    notifyListeners(1);
                } else {
                    notifyListeners(0);
                }
            } else {
                saveForcedVersion("");
                notifyListeners(0);
            }
        }
    }

    public static void cancelUpdateNotification() {
        NotificationManager nManager = (NotificationManager) JApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the update notification using the id held in the notify_update integer resource.
        nManager.cancel(JApplication.instance.getResources().getInteger(R.integer.notify_update));
    }

    private static void saveForcedVersion(String version){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JApplication.instance);
        sp.edit().putString(PREFERENCE_VERSION_CHECKER_FORCED_VERSION, version).apply();
    }

    /**
     * Returns "" instead of null when the package info cannot be read or has no version name,
     * which makes applyOnlineConfig and getNewVersion do nothing.
     */
    private static String getAppVersionName(Context context){
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    public static void openMarket() {
        try {
            // Opens the store page for this package. FLAG_ACTIVITY_NEW_TASK is required because
            // the activity is started from the application context, and on a device without a
            // handler for market: uris the exception is only logged.
            Uri url = Uri.parse("market://details?id=" + JApplication.instance.getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, url);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            JApplication.instance.startActivity(it);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    private static void notifyListeners(int level) {
        // Calls every listener synchronously on the caller's thread.
        for (VersionListener listener : VersionChecker.listeners) {
            listener.onStatusChanged(level);
        }
    }

    /**
     * Compares dot-separated numeric parts one by one, treating missing parts as 0, so "1.0"
     * equals "1" and "1.10" is above "1.9". An empty string sorts below any non-empty one, and a
     * non-numeric part such as the "0b" in "1.0b" makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static int compareVersions(String v1, String v2) {
        if (TextUtils.isEmpty(v1)) {
            return !TextUtils.isEmpty(v2) ? -1 : 0;
        } else if (TextUtils.isEmpty(v2)) {
            return 1;
        } else {
            String[] vals1 = v1.split("\\.");
            String[] vals2 = v2.split("\\.");

            for(int i = 0; i < Math.max(vals1.length, vals2.length); ++i) {
                Integer a = Integer.valueOf(i < vals1.length?Integer.parseInt(vals1[i]):0);
                Integer b = Integer.valueOf(i < vals2.length?Integer.parseInt(vals2[i]):0);
                int result = a.compareTo(b);
                if(result != 0) {
                    return result;
                }
            }
            return 0;
        }
    }
}
