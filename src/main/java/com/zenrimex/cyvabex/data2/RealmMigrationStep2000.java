package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration2000.
 */
final class RealmMigrationStep2000 implements as.c_2 {

    private final static RealmMigrationStep2000 instance = new RealmMigrationStep2000();

    private RealmMigrationStep2000() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration2000(realm);
    }
}
