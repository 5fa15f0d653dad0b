/*
 * Realm transaction whose body only forwards to BoomerangCallingActivity.onCallChanged for the
 * captured activity; the Realm argument is unused.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import io.realm.Realm;

final class BoomerangCallingChangeListener implements Realm.Transaction {
    private final BoomerangCallingActivity activity;

    BoomerangCallingChangeListener(BoomerangCallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute(Realm p0) {
        BoomerangCallingActivity.onCallChanged(activity);
    }
}
