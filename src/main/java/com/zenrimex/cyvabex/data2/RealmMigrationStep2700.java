package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration2700.
 */
final class RealmMigrationStep2700 implements as.c_2 {

    private final static RealmMigrationStep2700 instance = new RealmMigrationStep2700();

    private RealmMigrationStep2700() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration2700(realm);
    }
}
