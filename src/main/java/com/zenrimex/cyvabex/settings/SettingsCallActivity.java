/*
 * Shows the call settings screen through one preference fragment built from the settings_call XML.
 * Clicks open the decline responses screen, or the traffic mode screen for Wi-Fi or cellular, and
 * the two traffic mode summaries are refreshed on each resume so a changed mode shows on return.
 * Two checkbox keys are watched: the video call prompt change is only logged, while the system
 * contacts flag is written to default shared preferences before a contact sync refresh is
 * requested. Static readers return both flags, with false as the default.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceManager;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.accountsync.SyncManager;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.view.CustomPreference;

public class SettingsCallActivity extends BaseActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Settings_calls);
    }

    @Override
    protected final String getPageName() {
        return "SettingsCallActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity already has its fragment, so the fragment is added only on a fresh
        // start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new SettingsCallFragment()).commitAllowingStateLoss();
        }
    }

    public static boolean isMobileNetPromptForVideoCall(Context context) {
        // Returns false while the key has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_mobile_net_prompt_for_video_call", false);
    }

    public static final class SettingsCallFragment extends BasePreferenceFragment implements
            Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {

        private CustomPreference wifiTrafficModePreference;
        private CustomPreference cellularTrafficModePreference;
        private CheckBoxPreference showInSystemContactsPreference;

        @Override
        public final void initPreferences() {
            addPreferencesFromResource(R.xml.settings_call);
            findPreference("settings_decline_responses").setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
            wifiTrafficModePreference = (CustomPreference) findPreference("settings_wifi_traffic_mode");
            wifiTrafficModePreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
            // Summaries are set here and again in onResume, which covers the return from
            // TrafficModeActivity.
            wifiTrafficModePreference.setSummary(TrafficModeActivity.getWifiModeName(getActivity()));
            cellularTrafficModePreference = (CustomPreference) findPreference("settings_cellular_traffic_mode");
            cellularTrafficModePreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
            cellularTrafficModePreference.setSummary(TrafficModeActivity.getCellularModeName(getActivity()));
            findPreference("settings_mobile_net_prompt_for_video_call").setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);
            showInSystemContactsPreference = (CheckBoxPreference) findPreference("settings_show_in_system_contacts");
            // Apps without sync support lose the whole category, so the checkbox gets no listener
            // and no title.
            if (SyncManager.getInstance(getContext()).isSupportedApp()) {
                showInSystemContactsPreference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);
                showInSystemContactsPreference.setTitle(getString(R.string.Show_app_label_in_system_contacts, LoginManager.getAppLabel()));
            } else {
                ActionBarUtils.removePreferenceCategory((PreferenceGroup) findPreference("settings_call"), "settings_category_show_in_system_contacts");
            }
        }

        @Override
        public final void onResume() {
            super.onResume();
            // Runs on every resume after initPreferences, so both fields are already assigned.
            wifiTrafficModePreference.setSummary(TrafficModeActivity.getWifiModeName(getActivity()));
            cellularTrafficModePreference.setSummary(TrafficModeActivity.getCellularModeName(getActivity()));
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "settings_decline_responses":
                    UmengAnalytics.onEvent((Context) getActivity(), "settings_select_resp", (String) null);
                    startActivity(new Intent(getActivity(), DeclineResponsesActivity.class));
                    break;
                case "settings_wifi_traffic_mode":
                    Intent intent1 = new Intent(getActivity(), TrafficModeActivity.class);
                    // The extra picks which network the traffic mode screen edits: 1 for Wi-Fi, 2
                    // for cellular.
                    intent1.putExtra("extra_traffic_mode", 1);
                    startActivity(intent1);
                    break;
                case "settings_cellular_traffic_mode":
                    Intent intent2 = new Intent(getActivity(), TrafficModeActivity.class);
                    intent2.putExtra("extra_traffic_mode", 2);
                    startActivity(intent2);
                    break;
            }
            return true;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            final String k = preference.getKey();
            if (k.equals("settings_mobile_net_prompt_for_video_call")) {
                // The new state is only logged here; returning true lets the preference store the
                // value that isMobileNetPromptForVideoCall reads.
                UmengAnalytics.onEvent(getActivity(), "settings_mobile_net_prompt_for_video_call", (Boolean) newValue ? "on" : "off");
            } else if (k.equals("settings_show_in_system_contacts")) {
                // The preference stores its own value only after this listener returns, so the
                // flag is written here first, before requestRefresh runs.
                PreferenceManager.getDefaultSharedPreferences(JApplication.instance).edit()
                        .putBoolean("settings_show_in_system_contacts", (Boolean) newValue)
                        .apply();
                SyncManager.getInstance(getContext()).requestRefresh();
            }
            // Every change is accepted, including keys not handled above.
            return true;
        }

        public static boolean isShowInSystemContacts(Context context) {
            // Reads the same key written in onPreferenceChange; returns false when the key has
            // never been stored.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_show_in_system_contacts", false);
        }
    }
}
