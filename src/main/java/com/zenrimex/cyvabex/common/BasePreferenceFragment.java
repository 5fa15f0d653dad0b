package com.zenrimex.cyvabex.common;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.zenrimex.cyvabex.call2.UmengAnalytics;

/**
 * Base of the settings pages; subclasses load and bind their preferences in initPreferences.
 * The page is reported to analytics while it is resumed.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        initPreferences();
    }

    public void initPreferences() {
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengAnalytics.onPageStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengAnalytics.onPageEnd(this);
    }

    /**
     * Sends an analytics event; a null or empty label sends it unlabelled.
     */
    protected void sendEvent(String event, String label) {
        UmengAnalytics.onEvent(getActivity(), event, label);
    }
}
