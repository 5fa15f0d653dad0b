package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration2300.
 */
final class RealmMigrationStep2300 implements as.c_2 {

    private final static RealmMigrationStep2300 instance = new RealmMigrationStep2300();

    private RealmMigrationStep2300() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration2300(realm);
    }
}
