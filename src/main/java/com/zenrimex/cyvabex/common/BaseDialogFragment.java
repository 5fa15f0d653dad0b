package com.zenrimex.cyvabex.common;

import android.support.v4.app.DialogFragment;

import com.zenrimex.cyvabex.call2.UmengAnalytics;

/**
 * Base of the app's dialogs: reports the page to analytics while it is resumed.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /** Called from a dialog's onCreate: shows it without a title. */
    protected void setupDialog() {
        setStyle(STYLE_NO_TITLE, 0);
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
}
