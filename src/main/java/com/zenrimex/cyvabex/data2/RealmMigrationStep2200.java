package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration2200.
 */
final class RealmMigrationStep2200 implements as.c_2 {

    private final static RealmMigrationStep2200 instance = new RealmMigrationStep2200();

    private RealmMigrationStep2200() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration2200(realm);
    }
}
