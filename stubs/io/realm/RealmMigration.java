// Stand-in for Realm (io.realm.RealmMigration). The in-memory store starts empty, so it never
// has an older schema to migrate.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
