/*
 * Keeps a lazily built view for a tab badge. show and hide switch it between VISIBLE and GONE, and
 * both do nothing until getOrCreateView has built the view.
 */
package com.zenrimex.cyvabex.main;

import android.content.Context;
import android.view.View;

public abstract class Badge {
    protected View mView;

    public final void show() {
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    public final void hide() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    protected abstract View createView(Context context);

    final View getOrCreateView(Context context) {
        // createView runs once and the same view is returned afterwards; while createView returns
        // null, it runs again on each call.
        if (mView != null) {
            return mView;
        }
        mView = createView(context);
        return mView;
    }
}
