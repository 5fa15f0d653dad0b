package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration1900.
 */
final class RealmMigrationStep1900 implements as.c_2 {

    private final static RealmMigrationStep1900 instance = new RealmMigrationStep1900();

    private RealmMigrationStep1900() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration1900(realm);
    }
}
