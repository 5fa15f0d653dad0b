/*
 * Lets the copyServerRelationType step of RealmManager.AppRealmMigration be passed to Realm as a
 * per-object schema function.
 */
package com.zenrimex.cyvabex.data2;

import io.realm.RealmObjectSchema;

/**
 * Stateless singleton; apply(realm) only hands the object on to
 * RealmManager.AppRealmMigration.copyServerRelationType.
 */
final class RealmMigrationStep2000 implements RealmObjectSchema.Function {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking and never returns null.
     */
    private final static RealmMigrationStep2000 instance = new RealmMigrationStep2000();

    private RealmMigrationStep2000() {
    }

    public static RealmObjectSchema.Function getInstance() {
        return instance;
    }

    @Override
    public final void apply(io.realm.DynamicRealmObject realm) {
        RealmManager.AppRealmMigration.copyServerRelationType(realm);
    }
}
