/*
 * Lets the upperCaseSortKey step of RealmManager.AppRealmMigration be passed to Realm as a
 * per-object schema function.
 */
package com.zenrimex.cyvabex.data2;

import io.realm.RealmObjectSchema;

/**
 * Stateless singleton; apply(realm) only hands the object on to
 * RealmManager.AppRealmMigration.upperCaseSortKey.
 */
final class RealmMigrationStep1300 implements RealmObjectSchema.Function {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking and never returns null.
     */
    private final static RealmMigrationStep1300 instance = new RealmMigrationStep1300();

    private RealmMigrationStep1300() {
    }

    public static RealmObjectSchema.Function getInstance() {
        return instance;
    }

    @Override
    public final void apply(io.realm.DynamicRealmObject realm) {
        RealmManager.AppRealmMigration.upperCaseSortKey(realm);
    }
}
