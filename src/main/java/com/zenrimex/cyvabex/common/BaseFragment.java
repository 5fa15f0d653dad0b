package com.zenrimex.cyvabex.common;

import android.support.v4.app.Fragment;

import com.zenrimex.cyvabex.call2.UmengAnalytics;

/**
 * Base of the app's fragments: reports the page to analytics while it is resumed.
 */
public abstract class BaseFragment extends Fragment {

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
