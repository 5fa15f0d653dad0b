/*
 * Shows the privacy settings screen through one preference fragment built from the privacy XML.
 * The fragment opens the block list screen on click and keeps the block-strangers checkbox in step
 * with the profile. It reads the flag from ProfileManager when the preferences are built and
 * writes each change back as a profile property.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.cyvabex.R;
import com.cyvabex.view.CustomCheckBoxPreference;

public class PrivacyActivity extends BaseActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.privacy);
    }

    @Override
    protected final String getPageName() {
        return "PrivacyActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the fragment manager, so the fragment is
        // added only on a fresh start; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new PrivacyFragment()).commitAllowingStateLoss();
        }
    }

    public static final class PrivacyFragment extends BasePreferenceFragment implements
            Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {

        private CustomCheckBoxPreference blockStrangersPreference;

        @Override
        public final void initPreferences() {
            addPreferencesFromResource(R.xml.privacy);
            findPreference("privacy_block_list").setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
            blockStrangersPreference = (CustomCheckBoxPreference) findPreference("privacy_block_strangers");
            blockStrangersPreference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);
            // On the kids channel the checkbox is shown but cannot be toggled.
            blockStrangersPreference.setEnabled(!JApplication.isKidsChannel());
            // The checked state comes from the profile rather than from a stored preference value,
            // so it mirrors the profile each time the screen is built.
            blockStrangersPreference.setChecked(ProfileManager.getInstance().isBlockStrangers());
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            switch (preference.getKey()) {
                case "privacy_block_strangers":
                    // The profile keeps the flag as the string "1" or "0"; newValue is the
                    // checkbox's new Boolean state.
                    ProfileManager.getInstance().setProperty("blockStrangers", (Boolean) newValue ? "1" : "0");
                    break;
            }
            // Returning true accepts the change so the checkbox updates; keys not listed fall
            // through and are accepted too.
            return true;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "privacy_block_list":
                    startActivity(new Intent(getActivity(), BlacklistActivity.class));
                    break;
            }
            return true;
        }
    }
}
