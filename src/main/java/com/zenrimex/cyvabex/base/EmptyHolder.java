package com.zenrimex.cyvabex.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The application's base helper. This build has no ad network, so the ad banner stays hidden and
 * there is nothing to clean.
 */
public final class EmptyHolder {

    public void checkAdBanner(Context context, ViewGroup bannerLayout, Runnable onBannerChanged) {
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    public void clean() {
    }
}
