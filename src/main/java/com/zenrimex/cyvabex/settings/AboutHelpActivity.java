/*
 * Hosts a list of about-and-help preferences and routes each tap to its action. The activity adds
 * AboutHelpFragment to R.id.content only on a fresh start. The fragment inflates R.xml.about_help,
 * registers itself as click listener on six keys, and disables the FAQ and survey rows for the
 * kids channel. onPreferenceClick then dispatches on the key to a version-check dialog,
 * AboutActivity, the FAQ page in an external app, a share sheet, the survey in WebViewActivity or
 * TranslationCorrectionActivity. Four of these branches also log an event through UmengAnalytics.
 */
package com.zenrimex.cyvabex.settings;

import com.cyvabex.R;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;

import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.call2.VersionChecker;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.util.Toasts;

public class AboutHelpActivity extends BaseActivity {
    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.About_and_help);
    }

    @Override
    protected final String getPageName() {
        return AboutHelpActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy in R.id.content.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the commit go ahead even when the state was already
            // saved, at the cost of the add being lost if the activity is later restored from that
            // saved state.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new AboutHelpFragment())
                    .commitAllowingStateLoss();
        }
    }

    public static final class AboutHelpFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

        /**
         * Holds a dialog only while a version check runs; it is created, shown, dismissed and set
         * back to null within the same click, so it is null between clicks.
         */
        private ProgressDialog progressDialog;

        /**
         * The keys bound here must match the strings compared in onPreferenceClick, otherwise a
         * tap reaches the listener but matches no branch.
         */
        @Override
        public final void initPreferences() {
            addPreferencesFromResource(R.xml.about_help);

            bindClickListener("settings_check_update");
            bindClickListener("settings_about");
            bindClickListener("settings_faq");
            bindClickListener("settings_share");
            bindClickListener("settings_survey");
            bindClickListener("settings_translation_correction");

            // In the kids channel the FAQ and survey rows stay visible but disabled, so taps on
            // them never reach onPreferenceClick.
            setPreferenceEnabled("settings_faq", !JApplication.isKidsChannel());
            setPreferenceEnabled("settings_survey", !JApplication.isKidsChannel());
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            // Only preferences found by one of the six keys carry this listener, so the key here
            // is one of those strings and equals can be called on it directly.
            String key = preference.getKey();
            if (key.equals("settings_check_update")) {
                UmengAnalytics.onEvent((Context) getActivity(), "settings_check_update", (String) null);
                // The progress dialog is dismissed at the end of this same branch, once the result
                // dialog has been built, so it is up only for the synchronous check below.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.Checking));
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
                // A non-null result means a newer version is known; getNewVersion is read a second
                // time for the message text.
                if (VersionChecker.getNewVersion() != null) {
                    // getActivity is null once the fragment is detached; the result dialog is then
                    // skipped, but the progress dialog below is still dismissed.
                    if (getActivity() != null) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(getString(R.string.New_version) + " " + VersionChecker.getNewVersion());
                        dialog.setPositiveButton(R.string.Update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UmengAnalytics.onEvent((Context) getActivity(), "settings_update_select", (String) null);
                                // Update logs settings_update_select and hands off to
                                // VersionChecker.openMarket; Cancel has no listener and only
                                // closes the dialog.
                                VersionChecker.openMarket();
                            }
                        });
                        dialog.setNegativeButton(R.string.Cancel, null);
                        dialog.show();
                    }
                } else {
                    if (getActivity() != null) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        // The title joins the app label and the installed version name, so a label
                        // "App" with version "1.0" reads "App v 1.0".
                        dialog.setTitle(LoginManager.getAppLabel() + " v " + VersionActivity.AppVersionHelper.getVersionName(getActivity()));
                        dialog.setMessage(R.string.Already_the_latest_version);
                        dialog.setPositiveButton(R.string.OK, null);
                        // The dialog is created before it is shown so that
                        // setCanceledOnTouchOutside can be applied to the Dialog itself.
                        Dialog alertDialog = dialog.create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                    }
                }
                // Clearing the field means the next check starts with a new dialog instead of
                // reusing a dismissed one.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else if (key.equals("settings_about")) {
                UmengAnalytics.onEvent((Context) getActivity(), "settings_select_about", (String) null);
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            } else if (key.equals("settings_faq")) {
                UmengAnalytics.onEvent((Context) getActivity(), "settings_select_faq", (String) null);
                // ACTION_VIEW on the parsed faq_url needs an installed app that can open it; when
                // none exists startActivity throws ActivityNotFoundException and a toast is shown
                // instead.
                try {
                    String url = getString(R.string.faq_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toasts.showToast2(getContext(), R.string.Can_not_open_web_page);
                    e.printStackTrace();
                }
            } else if (key.equals("settings_share")) {
                // The share content is built in two stages: InviteText.Builder yields inviteText
                // from the add-me title and the invite URL for "su", and ShareInfo.Builder wraps
                // that with 1 and "supportUs" to yield shareInfo.
                ShareInfo shareInfo = new ShareInfo.Builder(
                        1, "supportUs",
                        new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getSourceInviteUrl("su")).inviteText).shareInfo;
                ShareSheet.show(getActivity(), getString(R.string.Share), shareInfo, null);
            } else if (key.equals("settings_survey")) {
                // The survey opens inside the app through WebViewActivity, with the Take_survey
                // string as its title, while the FAQ is handed to an external app.
                WebViewActivity.open(getActivity(), getString(R.string.survey_url), getString(R.string.Take_survey));
            } else if (key.equals("settings_translation_correction")) {
                UmengAnalytics.onEvent((Context) getActivity(), "settings_translation_correction", (String) null);
                Intent intent = new Intent(getActivity(), TranslationCorrectionActivity.class);
                startActivity(intent);
            }
            // Every click is reported as handled, including a key that matches none of the
            // branches.
            return true;
        }

        /**
         * A key missing from the inflated XML is skipped without error, so removing a row from
         * about_help does not break initialization.
         */
        private void bindClickListener(String key) {
            Preference preference = findPreference(key);
            if (preference != null) {
                preference.setOnPreferenceClickListener(this);
            }
        }

        /**
         * Uses the same missing-key rule as bindClickListener: no preference means no change.
         */
        private void setPreferenceEnabled(String key, boolean isEnabled) {
            Preference preference = findPreference(key);
            if (preference != null) {
                preference.setEnabled(isEnabled);
            }
        }

    }
}
