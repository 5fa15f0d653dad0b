package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration2500.
 */
final class RealmMigrationStep2500 implements as.c_2 {

    private final static RealmMigrationStep2500 instance = new RealmMigrationStep2500();

    private RealmMigrationStep2500() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration2500(realm);
    }
}
