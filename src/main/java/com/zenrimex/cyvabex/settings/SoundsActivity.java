/*
 * Shows the sound settings screen through one preference fragment built from the sounds XML. Three
 * ringtone entries, for incoming voice calls, incoming video calls and group call invitations, map
 * to slots 0, 1 and 2. A click logs the pick and opens RingtonesActivity with that slot as
 * extra_ringtone_type, and onResume reloads each summary from RingtonePlayer so a new tone shows
 * on return. The vibrate-when-ringing checkbox is read from RingtonePlayer and written back to it.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.cyvabex.R;
import com.cyvabex.ui.RingtonePlayer;
import com.cyvabex.view.CustomPreference;

public class SoundsActivity extends BaseActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Sounds);
    }

    @Override
    protected final String getPageName() {
        return "SoundsActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start adds the fragment; a restored activity gets it back from the fragment
        // manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new SoundsFragment()).commitAllowingStateLoss();
        }
    }

    public static final class SoundsFragment extends BasePreferenceFragment implements
            Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {

        /**
         * These entries are kept as fields so onResume can refresh their summaries.
         */
        private CustomPreference incomingVoiceCallPreference;
        private CustomPreference incomingVideoCallPreference;
        private CustomPreference groupCallInvitationPreference;

        @Override
        public final void initPreferences() {
            addPreferencesFromResource(R.xml.sounds);
            CheckBoxPreference vibrateWhenRingingPreference = (CheckBoxPreference) findPreference("settings_vibrate_when_ringing");
            vibrateWhenRingingPreference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) this);
            // The checked state is taken from RingtonePlayer rather than from the stored
            // preference, and each change is pushed back to it in onPreferenceChange.
            vibrateWhenRingingPreference.setChecked(RingtonePlayer.isVibrateWhenRinging());
            incomingVoiceCallPreference = (CustomPreference) findPreference("settings_incoming_voice_call");
            incomingVoiceCallPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
            incomingVideoCallPreference = (CustomPreference) findPreference("settings_incoming_video_call");
            incomingVideoCallPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
            groupCallInvitationPreference = (CustomPreference) findPreference("settings_group_call_invitation");
            groupCallInvitationPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) this);
        }

        @Override
        public final void onResume() {
            super.onResume();
            // Slot numbers match the ones startRingtonesActivity sends, so each summary shows the
            // tone picked for its own row.
            incomingVoiceCallPreference.setSummary(RingtonePlayer.getRingtoneTitle(getContext(), 0));
            incomingVideoCallPreference.setSummary(RingtonePlayer.getRingtoneTitle(getContext(), 1));
            groupCallInvitationPreference.setSummary(RingtonePlayer.getRingtoneTitle(getContext(), 2));
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            final String k = preference.getKey();
            // Each branch logs the same two events and differs only in the slot it opens.
            if ("settings_incoming_voice_call".equals(k)) {
                sendEvent("me_ringtone", null);
                UmengAnalytics.onEvent((Context) getActivity(), "settings_select_ringtone", (String) null);
                startRingtonesActivity(0);
            } else if ("settings_incoming_video_call".equals(k)) {
                sendEvent("me_ringtone", null);
                UmengAnalytics.onEvent((Context) getActivity(), "settings_select_ringtone", (String) null);
                startRingtonesActivity(1);
            } else if ("settings_group_call_invitation".equals(k)) {
                sendEvent("me_ringtone", null);
                UmengAnalytics.onEvent((Context) getActivity(), "settings_select_ringtone", (String) null);
                startRingtonesActivity(2);
            }
            return true;
        }

        /**
         * RingtonesActivity hands these extras to its fragment as arguments.
         */
        private void startRingtonesActivity(int ringtoneType) {
            Intent intent = new Intent(getActivity(), RingtonesActivity.class);
            intent.putExtra("extra_ringtone_type", ringtoneType);
            startActivity(intent);
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            String k = preference.getKey();
            if (k.equals("settings_vibrate_when_ringing")) {
                UmengAnalytics.onEvent(getActivity(), "settings_select_vibrator", (Boolean) newValue ? "on" : "off");
                // The new state is logged, then saved to RingtonePlayer; returning true also lets
                // the checkbox update.
                RingtonePlayer.setVibrateWhenRinging((Boolean) newValue);
            }
            return true;
        }
    }
}
