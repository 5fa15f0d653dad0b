package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration2100.
 */
final class RealmMigrationStep2100 implements as.c_2 {

    private final static RealmMigrationStep2100 instance = new RealmMigrationStep2100();

    private RealmMigrationStep2100() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration2100(realm);
    }
}
