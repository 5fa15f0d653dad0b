package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration2400.
 */
final class RealmMigrationStep2400 implements as.c_2 {

    private final static RealmMigrationStep2400 instance = new RealmMigrationStep2400();

    private RealmMigrationStep2400() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration2400(realm);
    }
}
