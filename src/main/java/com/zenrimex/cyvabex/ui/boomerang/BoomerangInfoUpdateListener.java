/*
 * Realm transaction whose body only forwards to BoomerangInfoActivity.onWebCallUpdated for the
 * captured activity; the Realm argument is unused.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import io.realm.Realm;

final class BoomerangInfoUpdateListener implements Realm.Transaction {
    private final BoomerangInfoActivity activity;

    BoomerangInfoUpdateListener(BoomerangInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute(Realm p0) {
        BoomerangInfoActivity.onWebCallUpdated(activity);
    }
}
