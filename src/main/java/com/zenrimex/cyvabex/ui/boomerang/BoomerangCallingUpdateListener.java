package com.zenrimex.cyvabex.ui.boomerang;

import io.realm.ah;

/**
 * Forwards each callback to BoomerangCallingActivity.onCallUpdated. The callback's argument is
 * dropped.
 */
final class BoomerangCallingUpdateListener implements ah.a_2 {
    private final BoomerangCallingActivity activity;

    BoomerangCallingUpdateListener(BoomerangCallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(ah p0) {
        BoomerangCallingActivity.onCallUpdated(activity);
    }
}
