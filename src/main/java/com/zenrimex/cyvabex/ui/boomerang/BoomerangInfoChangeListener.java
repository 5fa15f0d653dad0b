/*
 * Realm transaction whose body only forwards to BoomerangInfoActivity.onWebCallChanged for the
 * captured activity; the Realm argument is unused.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import io.realm.Realm;

final class BoomerangInfoChangeListener implements Realm.Transaction {
    private final BoomerangInfoActivity activity;

    BoomerangInfoChangeListener(BoomerangInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute(Realm p0) {
        BoomerangInfoActivity.onWebCallChanged(activity);
    }
}
