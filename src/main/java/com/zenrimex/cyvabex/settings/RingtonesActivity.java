/*
 * Hosts the ringtone picker fragment, passing on the launching intent's extras and forwarding
 * activity results to a stored Plus dialog.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.plus.PlusDialogFragment;
import com.cyvabex.R;

public class RingtonesActivity extends BaseActivity {

    private RingtoneFragment ringtonesFragment;
    PlusDialogFragment activityResultHandler;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.Ringtone);
    }

    @Override
    protected final String getPageName() {
        return "RingtonesActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start builds the fragment; after a restore the fragment manager brings it
        // back and ringtonesFragment stays null.
        if (savedInstanceState == null) {
            ringtonesFragment = new RingtoneFragment();
            Bundle arguments = getIntent().getExtras();
            if (arguments != null) {
                // The extras carry the caller's settings to the fragment, such as
                // extra_ringtone_type from the sounds screen.
                ringtonesFragment.setArguments(arguments);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.content, ringtonesFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the Plus dialog only while activityResultHandler is set; otherwise only
        // the base class sees them.
        if (activityResultHandler != null) {
            activityResultHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
