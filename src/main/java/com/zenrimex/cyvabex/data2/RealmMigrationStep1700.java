package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration1700.
 */
final class RealmMigrationStep1700 implements as.c_2 {

    private final static RealmMigrationStep1700 instance = new RealmMigrationStep1700();

    private RealmMigrationStep1700() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration1700(realm);
    }
}
