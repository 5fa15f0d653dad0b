/*
 * Lets the updateCallLogType step of RealmManager.AppRealmMigration be passed to Realm as a
 * per-object schema function.
 */
package com.zenrimex.cyvabex.data2;

import io.realm.RealmObjectSchema;

/**
 * Stateless singleton; apply(realm) only hands the object on to
 * RealmManager.AppRealmMigration.updateCallLogType.
 */
final class RealmMigrationStep1800 implements RealmObjectSchema.Function {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking and never returns null.
     */
    private final static RealmMigrationStep1800 instance = new RealmMigrationStep1800();

    private RealmMigrationStep1800() {
    }

    public static RealmObjectSchema.Function getInstance() {
        return instance;
    }

    @Override
    public final void apply(io.realm.DynamicRealmObject realm) {
        RealmManager.AppRealmMigration.updateCallLogType(realm);
    }
}
