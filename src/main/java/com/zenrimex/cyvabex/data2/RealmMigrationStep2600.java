/*
 * Lets the extractFirstPhone step of RealmManager.AppRealmMigration be passed to Realm as a
 * per-object schema function.
 */
package com.zenrimex.cyvabex.data2;

import io.realm.RealmObjectSchema;

/**
 * Stateless singleton; apply(realm) only hands the object on to
 * RealmManager.AppRealmMigration.extractFirstPhone.
 */
final class RealmMigrationStep2600 implements RealmObjectSchema.Function {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking and never returns null.
     */
    private final static RealmMigrationStep2600 instance = new RealmMigrationStep2600();

    private RealmMigrationStep2600() {
    }

    public static RealmObjectSchema.Function getInstance() {
        return instance;
    }

    @Override
    public final void apply(io.realm.DynamicRealmObject realm) {
        RealmManager.AppRealmMigration.extractFirstPhone(realm);
    }
}
