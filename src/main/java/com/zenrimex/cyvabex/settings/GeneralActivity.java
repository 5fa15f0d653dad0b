/*
 * Hosts a preference fragment whose rows open the other settings screens and whose
 * resident-notification switch starts the service or takes its foreground notification down.
 * Clicks are matched by key against KEYS, and the screen at the same index of SCREENS is started;
 * a key not in KEYS is left to default handling.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.zenrimex.cyvabex.MtcService;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.cyvabex.R;

/**
 * The drawer's Settings: links to the account, privacy, sounds, call, about and advanced screens,
 * and the resident-notification switch that MtcService reads.
 */
public class GeneralActivity extends BaseActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.Settings);
    }

    @Override
    protected String getPageName() {
        return "GeneralActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new GeneralFragment()).commit();
        }
    }

    public static final class GeneralFragment extends BasePreferenceFragment implements
            Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {

        /**
         * Parallel to SCREENS: the key at index i opens the activity at index i, so both arrays
         * must keep the same length and order.
         */
        private static final String[] KEYS = {"settings_account", "settings_privacy", "settings_sounds",
                "settings_calls", "settings_about_help", "settings_advanced"};
        private static final Class<?>[] SCREENS = {AccountActivity.class, PrivacyActivity.class, SoundsActivity.class,
                SettingsCallActivity.class, AboutHelpActivity.class, AdvancedSettingsActivity.class};

        @Override
        public final void initPreferences() {
            addPreferencesFromResource(R.xml.general);
            for (String key : KEYS) {
                // Every key must exist in R.xml.general, or findPreference returns null and this
                // line throws.
                findPreference(key).setOnPreferenceClickListener(this);
            }
            findPreference("settings_resident_notification").setOnPreferenceChangeListener(this);
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            for (int i = 0; i < KEYS.length; i++) {
                if (KEYS[i].equals(preference.getKey())) {
                    startActivity(new Intent(getActivity(), SCREENS[i]));
                    return true;
                }
            }
            return false;
        }

        /**
         * Turning the switch on starts the service, which shows the notification once the new value
         * is stored; turning it off takes a showing notification down.
         */
        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            if ((Boolean) newValue) {
                getActivity().startService(new Intent(getActivity(), MtcService.class));
            } else if (MtcService.instance != null) {
                // stopForeground(true) removes the notification but leaves the service running; a
                // null instance means no service is up, so there is nothing to take down.
                MtcService.instance.stopForeground(true);
            }
            // Returning true lets the switch store the new value.
            return true;
        }
    }
}
