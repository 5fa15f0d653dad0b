package com.zenrimex.cyvabex.data2;

import io.realm.as;

/**
 * Stateless singleton; a(realm) only hands the realm on to
 * RealmManager.AppRealmMigration.migration1400.
 */
final class RealmMigrationStep1400 implements as.c_2 {

    private final static RealmMigrationStep1400 instance = new RealmMigrationStep1400();

    private RealmMigrationStep1400() {
    }

    public static as.c_2 getInstance() {
        return instance;
    }

    @Override
    public final void a(io.realm.r realm) {
        RealmManager.AppRealmMigration.migration1400(realm);
    }
}
