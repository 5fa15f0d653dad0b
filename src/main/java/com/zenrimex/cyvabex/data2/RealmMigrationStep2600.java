package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration2600.
 */
final class RealmMigrationStep2600 implements as.c_2 {

    private final static RealmMigrationStep2600 instance = new RealmMigrationStep2600();

    private RealmMigrationStep2600() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration2600(realm);
    }
}
