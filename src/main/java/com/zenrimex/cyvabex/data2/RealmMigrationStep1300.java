package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration1300.
 */
final class RealmMigrationStep1300 implements as.c_2 {

    private final static RealmMigrationStep1300 instance = new RealmMigrationStep1300();

    private RealmMigrationStep1300() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration1300(realm);
    }
}
