package com.zenrimex.cyvabex.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.cyvabex.R;

/**
 * Advanced: the cloud environment the client starts with (app key, router and access entry).
 * LoginManager.startClient reads the stored values; a change applies at the next start.
 */
public class EnvironmentActivity extends BaseActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.Environment);
    }

    @Override
    protected String getPageName() {
        return "EnvironmentActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new EnvironmentFragment()).commit();
        }
    }

    /**
     * Three text fields kept in the default preferences; each shows its value as the summary. An
     * empty value means the SDK's own default.
     */
    public static final class EnvironmentFragment extends BasePreferenceFragment implements
            Preference.OnPreferenceChangeListener {

        private static final String[] KEYS = {"environment_app_key", "environment_router", "environment_access_entry"};

        public static String getAppKey() {
            return get(KEYS[0]);
        }

        public static String getRouter() {
            return get(KEYS[1]);
        }

        public static String getAccessEntry() {
            return get(KEYS[2]);
        }

        private static String get(String key) {
            return PreferenceManager.getDefaultSharedPreferences(JApplication.instance).getString(key, "");
        }

        @Override
        public final void initPreferences() {
            addPreferencesFromResource(R.xml.environment);
            for (String key : KEYS) {
                Preference preference = findPreference(key);
                preference.setSummary(get(key));
                preference.setOnPreferenceChangeListener(this);
            }
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            preference.setSummary((String) newValue);
            return true;
        }
    }
}
