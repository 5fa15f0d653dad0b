package com.zenrimex.cyvabex.ui.boomerang;

import io.realm.ah;

/**
 * Forwards each callback to BoomerangCallingActivity.onCallChanged. The callback's argument is
 * dropped.
 */
final class BoomerangCallingChangeListener implements ah.a_2 {
    private final BoomerangCallingActivity activity;

    BoomerangCallingChangeListener(BoomerangCallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(ah p0) {
        BoomerangCallingActivity.onCallChanged(activity);
    }
}
