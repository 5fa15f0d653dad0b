/*
 * Chooses and applies per-network traffic modes for calls, where a mode is index 0, 1 or 2 into
 * modeNames, stored separately for Wi-Fi and cellular in the profile database. A stored mode falls
 * back to a per-country default from a resource table. applyModeSettings turns a mode into call
 * database settings, and applyVideoParams turns it into a bitrate range for one call. The fragment
 * lets the user pick a mode, saves it and reapplies the mode of whichever network is active. Both
 * resource tables are parsed once into static caches and validated on that first load.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.view.RadioButtonPreference;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrafficModeActivity extends BaseActionBarActivity {

    /**
     * Lazily loaded resource arrays laid out as pairs: an even index holds a country code and the
     * next odd index holds its value. They are filled on first use and kept for the process
     * lifetime, so later calls skip parsing and validation.
     */
    private static String[] defaultSettings;
    private static String[] bitrateRanges;
    /**
     * A mode index is the position in this list, so 0 gets the largest resolution and voice
     * bitrates and 2 the smallest. The fragment's radio buttons and both resource tables depend on
     * this order.
     */
    private static final List<String> modeNames = Arrays.asList("hd", "clear", "smooth");

    /**
     * Sets video limits for one call: it computes a kbps range, converts it to bps and passes it
     * to the call engine for callId with a fixed 0–30 frame rate range.
     */
    public static void applyVideoParams(Context context, int callId) {
        int mimBitrate, maxBitrate;
        // With 720p enabled, the country table and the traffic mode are bypassed and a fixed range
        // is used.
        if (AdvancedSettingsActivity.isResolution720pEnabled(JApplication.instance)) {
            // min bitrate 50 kbps, max bitrate 2000 kbps
            mimBitrate = 50;
            maxBitrate = 2000;
        } else {
            if (bitrateRanges == null) {
                bitrateRanges = context.getResources().getStringArray(
                        R.array.traffic_mode_video_bitrate_range);
                // On first load, every value must split on '~' or ';' into three min~max pairs,
                // one per mode. checkRange throws IllegalArgumentException for a bad pair, and
                // non-numeric text throws NumberFormatException.
                for (int i = 1; i < bitrateRanges.length; i += 2) {
                    String[] bitrates = bitrateRanges[i].split("~|;");
                    checkRange(Integer.valueOf(bitrates[0]), Integer.valueOf(bitrates[1]));
                    checkRange(Integer.valueOf(bitrates[2]), Integer.valueOf(bitrates[3]));
                    checkRange(Integer.valueOf(bitrates[4]), Integer.valueOf(bitrates[5]));
                }
            }
            String countryCode = MtcProfDb.Mtc_ProfDbGetCountryCode();
            String bitratesList = null;
            // Looks up the entry for the profile's country code, ignoring case. Without a match,
            // the first entry's ranges at index 1 are used.
            for (int i = 0; i < bitrateRanges.length; i += 2) {
                if (bitrateRanges[i].equalsIgnoreCase(countryCode)) {
                    bitratesList = bitrateRanges[i + 1];
                    break;
                }
            }
            if (bitratesList == null) {
                bitratesList = bitrateRanges[1];
            }
            // Picks the range of the active network's mode: for example, a value
            // "300~1500;150~800;50~300" with mode 1 gives 150 and 800 kbps, sent as 150000 and
            // 800000 bps.
            String[] bitrates = bitratesList.split(";");
            int mode = LoginManager.isMobileNetwork() ?
                    TrafficModeActivity.getCellularMode(context) :
                    TrafficModeActivity.getWifiMode(context);
            bitratesList = bitrates[mode];
            bitrates = bitratesList.split("~");
            mimBitrate = Integer.valueOf(bitrates[0]);
            maxBitrate = Integer.valueOf(bitrates[1]);
        }
        int minBitRate = mimBitrate * 1000; // unit is bps
        int maxBitRate = maxBitrate * 1000; // unit is bps
        int minFrameRate = 0;
        int maxFrameRate = 30;
        MtcCallExt.Mtc_CallArsSetVideoParm(callId, minBitRate, maxBitRate, minFrameRate,
                maxFrameRate);
    }

    /**
     * Applies the stored mode of the network LoginManager reports as active at the time of the
     * call.
     */
    public static void applyTrafficMode(Context context) {
        int mode = LoginManager.isMobileNetwork() ?
                TrafficModeActivity.getCellularMode(context) :
                TrafficModeActivity.getWifiMode(context);
        TrafficModeActivity.applyModeSettings(mode);
    }

    /**
     * Returns the stored Wi-Fi mode when it parses to 0–2. An empty, missing or out-of-range value
     * such as "5" falls back to the country default. The default is computed even when unused, so
     * the default table is always loaded and validated here.
     */
    public static int getWifiMode(Context context) {
        int defaultIndex = getModeIndex(context, true);
        String value = MtcProfDb.Mtc_ProfDbGetExtParm("settings_wifi_traffic_mode");
        if (!TextUtils.isEmpty(value)) {
            int index = Integer.valueOf(value);
            return index >= 0 && index <= (modeNames.size() - 1) ? index : defaultIndex;
        }
        return defaultIndex;
    }

    /**
     * Same rules as getWifiMode, but with the cellular key and the second field of the default
     * entry.
     */
    public static int getCellularMode(Context context) {
        int defaultIndex = getModeIndex(context, false);
        String value = MtcProfDb.Mtc_ProfDbGetExtParm("settings_cellular_traffic_mode");
        if (!TextUtils.isEmpty(value)) {
            int index = Integer.valueOf(value);
            return index >= 0 && index <= (modeNames.size() - 1) ? index : defaultIndex;
        }
        return defaultIndex;
    }

    /**
     * Writes call database settings for one mode. The three cases differ in bitrate mode, video
     * resolution and voice ARS range, and only mode 2 enables VAD. Any other value changes
     * nothing.
     */
    private static void applyModeSettings(int mode) {
        switch (mode) {
            case 0: {
                MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false);
                MtcCallDb.Mtc_CallDbSetAnBitrateMode(3);
                // Only mode 0 follows the 720p setting, using 1280 instead of 640.
                int resolution = AdvancedSettingsActivity.isResolution720pEnabled(JApplication.instance) ?
                        1280 : 640;
                int rotateAngle = ActionBarUtils.getVideoWidth(JApplication.instance, resolution);
                MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(resolution, rotateAngle);
                MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(resolution, rotateAngle);
                MtcCallDb.Mtc_CallDbSetArsEnable(true);
                MtcCallDb.Mtc_CallDbSetVoiceArsParam(25000, 70000);
                MtcCallDb.Mtc_CallDbSetVadEnable(false);
                MtcCallDb.Mtc_CallDbSetVadMode((short) 0);
                MtcCallDb.Mtc_CallDbSetResolutionControlMode(1);
                break;
            }
            case 1: {
                MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false);
                MtcCallDb.Mtc_CallDbSetAnBitrateMode(2);
                int resolution = 640;
                int rotateAngle = ActionBarUtils.getVideoWidth(JApplication.instance, resolution);
                MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(resolution, rotateAngle);
                MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(resolution, rotateAngle);
                MtcCallDb.Mtc_CallDbSetArsEnable(true);
                MtcCallDb.Mtc_CallDbSetVoiceArsParam(10000, 50000);
                MtcCallDb.Mtc_CallDbSetVadEnable(false);
                MtcCallDb.Mtc_CallDbSetVadMode((short) 0);
                MtcCallDb.Mtc_CallDbSetResolutionControlMode(1);
                break;
            }
            case 2: {
                MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false);
                MtcCallDb.Mtc_CallDbSetAnBitrateMode(1);
                int resolution = 320;
                int rotateAngle = ActionBarUtils.getVideoWidth(JApplication.instance, resolution);
                MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(resolution, rotateAngle);
                MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(resolution, rotateAngle);
                MtcCallDb.Mtc_CallDbSetArsEnable(true);
                MtcCallDb.Mtc_CallDbSetVoiceArsParam(10000, 30000);
                MtcCallDb.Mtc_CallDbSetVadEnable(true);
                MtcCallDb.Mtc_CallDbSetVadMode((short) 0);
                MtcCallDb.Mtc_CallDbSetResolutionControlMode(1);
                break;
            }
        }
    }


    /**
     * Persists the Wi-Fi mode and saves the provision. The settings are applied at once only while
     * not on a mobile network, because otherwise the cellular mode is in effect.
     */
    static void saveWifiMode(int mode) {
        MtcProfDb.Mtc_ProfDbSetExtParm("settings_wifi_traffic_mode", String.valueOf(mode));
        MtcProf.Mtc_ProfSaveProvision();
        if (!LoginManager.isMobileNetwork()) applyModeSettings(mode);
    }

    /**
     * Cellular counterpart of saveWifiMode; it applies the mode at once only while on a mobile
     * network.
     */
    static void saveCellularMode(int mode) {
        MtcProfDb.Mtc_ProfDbSetExtParm("settings_cellular_traffic_mode",
                String.valueOf(mode));
        MtcProf.Mtc_ProfSaveProvision();
        if (LoginManager.isMobileNetwork()) applyModeSettings(mode);
    }

    /**
     * Indexes the display names in R.array.traffic_mode by mode, so that array must list names in
     * modeNames order.
     */
    static String getWifiModeName(Context context) {
        return context.getResources().getStringArray(R.array.traffic_mode)[getWifiMode(context)];
    }

    static String getCellularModeName(Context context) {
        return context.getResources().getStringArray(R.array.traffic_mode)[getCellularMode(context)];
    }

    @Override
    protected final String getPageName() {
        return "TrafficModeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        // An extra value of 1 means Wi-Fi and anything else means cellular. When the extra is
        // absent, the title defaults to Wi-Fi.
        int networkType = getIntent().getIntExtra("extra_traffic_mode", 1);
        ActionBarUtils.setActionBarTitle(this, networkType == 1 ?
                getString(R.string.Wifi_traffic_mode) :
                getString(R.string.Cellular_traffic_mode));

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding again would stack a duplicate. The intent
        // extras become the fragment arguments and carry the network type.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            Fragment fragment = new TrafficModeFragment();
            fragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rejects a negative minimum or a minimum above the maximum; equal values are allowed.
     */
    private static void checkRange(int min, int max) {
        // min bitrate 0 kbps
        if (min < 0 || min > max) throw new IllegalArgumentException();
    }

    /**
     * Returns the country default mode, taken from the first field for Wi-Fi or the second for
     * cellular. For example, "clear;smooth" gives 1 for Wi-Fi and 2 for cellular.
     */
    private static int getModeIndex(Context context, boolean wifi) {
        if (defaultSettings == null) {
            defaultSettings = context.getResources().getStringArray(
                    R.array.traffic_mode_default_settings);
            // On first load, the first two ';'-separated fields of every value must be names in
            // modeNames; otherwise it throws IllegalArgumentException.
            for (int i = 1; i < defaultSettings.length; i += 2) {
                String[] settings = defaultSettings[i].split(";");
                for (int n = 0; n < 2; n++) {
                    if (!modeNames.contains(settings[n])) throw new IllegalArgumentException();
                }
            }
        }
        String countryCode = MtcProfDb.Mtc_ProfDbGetCountryCode();
        String value = "";
        // A country match, ignoring case, wins and stops the loop. Until then, value holds the
        // first entry's default, which is used when no country matches.
        for (int i = 0; i < defaultSettings.length; i += 2) {
            if (defaultSettings[i].equalsIgnoreCase(countryCode)) {
                value = defaultSettings[i + 1];
                break;
            } else {
                if (TextUtils.isEmpty(value)) {
                    value = defaultSettings[i + 1];
                }
            }
        }
        String[] settings = value.split(";");
        return modeNames.indexOf(settings[wifi ? 0 : 1]);
    }

    public static final class TrafficModeFragment extends BasePreferenceFragment
            implements RadioButtonPreference.OnRadioButtonClickListener {

        /**
         * Radio buttons in mode order (high, medium, low), so a list index is also a mode index.
         */
        private final ArrayList<RadioButtonPreference> modePreferences = new ArrayList<>();

        private boolean wifi;

        @Override
        public final void initPreferences() {
            // getInt returns 0 when the key is absent, and this code treats 0 as cellular.
            int type = getArguments().getInt("extra_traffic_mode");
            wifi = type == 1;
            addPreferencesFromResource(R.xml.traffic_mode);

            RadioButtonPreference pref = (RadioButtonPreference) findPreference("traffic_mode_high");
            pref.listener = this;
            pref.setSummary(wifi ? R.string.WiFi_traffic_mode_description1 :
                    R.string.Cellular_traffic_mode_description1);
            modePreferences.add(pref);

            pref = (RadioButtonPreference) findPreference("traffic_mode_medium");
            pref.listener = this;
            pref.setSummary(wifi ? R.string.WiFi_traffic_mode_description2 :
                    R.string.Cellular_traffic_mode_description2);
            modePreferences.add(pref);

            pref = (RadioButtonPreference) findPreference("traffic_mode_low");
            pref.listener = this;
            pref.setSummary(wifi ? R.string.WiFi_traffic_mode_description3 :
                    R.string.Cellular_traffic_mode_description3);
            modePreferences.add(pref);

            int mode = wifi ? TrafficModeActivity.getWifiMode(getActivity()) :
                    TrafficModeActivity.getCellularMode(getActivity());
            // Checks the button at the stored mode's index for this page's network.
            modePreferences.get(mode).setChecked(true);
        }

        @Override
        public final void onRadioButtonClick(RadioButtonPreference preference) {
            // Ignores preferences outside this screen's three buttons. It unchecks the others so
            // one stays checked and saves the clicked index for this page's network. It then
            // reapplies the mode of the network currently active, which may be the other one.
            if (modePreferences.contains(preference)) {
                for (RadioButtonPreference one : modePreferences) {
                    one.setChecked(one == preference);
                }
                int index = modePreferences.indexOf(preference);
                if (wifi) {
                    TrafficModeActivity.saveWifiMode(index);
                } else {
                    TrafficModeActivity.saveCellularMode(index);
                }
                TrafficModeActivity.applyTrafficMode(getActivity());
            }
        }
    }
}
