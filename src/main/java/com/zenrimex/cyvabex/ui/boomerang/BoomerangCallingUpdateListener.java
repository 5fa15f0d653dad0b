/*
 * Realm transaction whose body only forwards to BoomerangCallingActivity.onCallUpdated for the
 * captured activity; the Realm argument is unused.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import io.realm.Realm;

final class BoomerangCallingUpdateListener implements Realm.Transaction {
    private final BoomerangCallingActivity activity;

    BoomerangCallingUpdateListener(BoomerangCallingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute(Realm p0) {
        BoomerangCallingActivity.onCallUpdated(activity);
    }
}
