/*
 * Decides whether to show a one-time prompt asking the user to rate the app, and shows it as a
 * non-cancellable dialog whose choices open the store page, open the feedback screen or postpone.
 * The in-memory ratingDialogEnabled flag gates each attempt and is cleared after a prompt appears.
 * Default shared preferences record that the prompt was shown, whether the five-star option was
 * chosen, and the version code last prompted. isRatingDue separately measures the time since a
 * stored timestamp against the configured end-call ad interval.
 */
package com.zenrimex.cyvabex.call2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.RateUsHelper;
import com.zenrimex.cyvabex.adconfig.AdConfig;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.EventBuilder;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;

import java.util.List;

public final class RatingDialogHelper {
    private static boolean ratingDialogEnabled = false;

    public static String SHOW_RATING_DIALOG_KEY_NAME = "sp_key_show_rating_dialog";

    public static String showShareOrInviteKey = "sp_key_show_share_or_invite";

    public static String firstSuccessCallKey = "sp_key_first_success_call";

    private static boolean shareOrInviteEnabled = false;

    public static void showRatingDialog(final Activity activity) {
        Context context = activity;
        // Goes on only when enabled and the first-success-call flag is not yet saved; showing the
        // prompt saves that flag, so it appears at most once until preferences are cleared.
        boolean shouldRequest = !ratingDialogEnabled ? false : PreferenceManager.getDefaultSharedPreferences(JApplication.instance).getBoolean(firstSuccessCallKey, false) ? false : true;
        if (shouldRequest) {
            // Prompting is skipped for one distribution channel named in the manifest meta-data.
            shouldRequest = !TextUtils.equals(ActionBarUtils.getMetaData(activity, "UMENG_CHANNEL"), "xiaomi");
            if (shouldRequest) {
                List<ResolveInfo> queryIntentActivities;
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                // Requires at least one installed app that can open the store details link, so the
                // five-star option has somewhere to go.
                queryIntentActivities = packageManager.queryIntentActivities(intent, 65536);
                shouldRequest = (queryIntentActivities == null ? 0 : queryIntentActivities.size()) > 0;
                if (shouldRequest) {
                    // A user who already chose the five-star option is not asked again.
                    shouldRequest = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_rate_a_five_clicked", false);
                    if (shouldRequest) {
                        int rateVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("key_rate_version", 0);
                        // Offered only while the stored rating version is older than the installed version
                        if (rateVersion >= Integer.valueOf(ActionBarUtils.getVersionCode()).intValue()) {
                            shouldRequest = false;
                        } else {
                            shouldRequest = true;
                        }
                    }
                }
            }
            if (shouldRequest) {
                // The flags are saved before the dialog is built, so the prompt counts as shown
                // whatever the user does with it.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHOW_RATING_DIALOG_KEY_NAME, true).putBoolean(firstSuccessCallKey, true).apply();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.Enjoying_app_label, LoginManager.getAppLabel()));
                builder.setItems(new String[]{context.getString(R.string.Love_it_rate_a_five), context.getString(R.string.Negative_comments), context.getString(R.string.Rating_later)}, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Uri uri;
                        Intent intent;
                        // which is the index into the three labels above: 0 rates, 1 opens
                        // feedback, 2 postpones.
                        switch (which) {
                            case 0:
                                RateUsHelper.markRateUsShown(activity);
                                uri = Uri.parse("market://details?id=" + activity.getPackageName());
                                new EventBuilder().put("from", "rate_dialog");
                                Analytics.refresh();
                                UmengAnalytics.onEvent(activity, "rate_from_dialog", null);
                                intent = new Intent("android.intent.action.VIEW", uri);
                                activity.startActivity(intent);
                                // Saved after the store screen is started; the check above reads
                                // this flag to block future prompts.
                                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("key_rate_a_five_clicked", true).apply();
                                return;
                            case 1:
                                Analytics.refresh();
                                UmengAnalytics.onEvent((Context) activity, "rate_negative_comments", null);
                                intent = new Intent(activity, FeedbackActivity.class);
                                activity.startActivity(intent);
                                return;
                            case 2:
                                Analytics.refresh();
                                UmengAnalytics.onEvent((Context) activity, "rate_later", null);
                                return;
                            default:
                                return;
                        }
                    }
                });
                Dialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                // Neither back nor a touch outside can dismiss it, so the user must pick one of
                // the three items.
                alert.setCancelable(false);
                alert.show();
                // Requires another setRatingDialogEnabled(true) before this process tries again.
                ratingDialogEnabled = false;
                // Saves the installed version code for the version check above; getVersionCode
                // must return decimal text, since Integer.valueOf throws otherwise.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("key_rate_version", Integer.valueOf(ActionBarUtils.getVersionCode()).intValue()).apply();
                new EventBuilder().put("from", "rate_show");
                Analytics.refresh();
                UmengAnalytics.onEvent(context, "first_video_success", "rate_show");
            }
        }
    }

    /**
     * Must be called with true before showRatingDialog can show anything.
     */
    public static void setRatingDialogEnabled(boolean enabled) {
        ratingDialogEnabled = enabled;
    }

    public static void setShareOrInviteEnabled(boolean enabled) {
        shareOrInviteEnabled = enabled;
    }

    /**
     * Test mode always reports due. Otherwise it is due once more time than the configured
     * interval has passed since the stored timestamp, compared in milliseconds; for example,
     * stored 1000, now 61001 and interval 60000 give 60001 > 60000, so true. A timestamp never
     * saved reads as 0 and counts from the epoch.
     */
    public static boolean isRatingDue(Context context) {
        if (AdvancedSettingsActivity.isTestModeEnabled(context)) {
            return true;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        long lastCallEndedAt = sharedPref.getLong("key_current_time_millis", 0);
        long current = System.currentTimeMillis();
        // A stored time in the future is reset and treated as never
        if (lastCallEndedAt > current) {
            sharedPref.edit().putLong("key_current_time_millis", 0).apply();
            lastCallEndedAt = 0;
        }
        if (current - lastCallEndedAt > AdConfig.getEndCallAdInterval(context)) {
            return true;
        }
        return false;
    }

    private static boolean showAd = false;

    public static void setShowAd() {
        showAd = true;
        DebugLog.info("CallEndedManager", "setShowAd: " + showAd);
    }

    private static int callEndedCount = 0;
    public static void setCallEndedCount(int count) {
        callEndedCount = count;
    }
}
