package com.zenrimex.cyvabex.ui.boomerang;

import io.realm.ah;

/**
 * Forwards each callback to BoomerangInfoActivity.onWebCallChanged. The callback's argument is
 * dropped.
 */
final class BoomerangInfoChangeListener implements ah.a_2 {
    private final BoomerangInfoActivity activity;

    BoomerangInfoChangeListener(BoomerangInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(ah p0) {
        BoomerangInfoActivity.onWebCallChanged(activity);
    }
}
