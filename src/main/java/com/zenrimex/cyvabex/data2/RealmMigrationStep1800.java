package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration1800.
 */
final class RealmMigrationStep1800 implements as.c_2 {

    private final static RealmMigrationStep1800 instance = new RealmMigrationStep1800();

    private RealmMigrationStep1800() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration1800(realm);
    }
}
