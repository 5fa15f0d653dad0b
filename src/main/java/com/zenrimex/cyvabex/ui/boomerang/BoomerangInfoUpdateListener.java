package com.zenrimex.cyvabex.ui.boomerang;

import io.realm.ah;

/**
 * Forwards each callback to BoomerangInfoActivity.onWebCallUpdated. The callback's argument is
 * dropped.
 */
final class BoomerangInfoUpdateListener implements ah.a_2 {
    private final BoomerangInfoActivity activity;

    BoomerangInfoUpdateListener(BoomerangInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(ah p0) {
        BoomerangInfoActivity.onWebCallUpdated(activity);
    }
}
