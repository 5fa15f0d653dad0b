// Stand-in for Realm (io.realm.FieldAttribute), used by the schema migration.
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
