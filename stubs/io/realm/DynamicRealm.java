// Stand-in for Realm (io.realm.DynamicRealm): the schema and the objects by class name, as a
// RealmMigration sees them. The in-memory stores start empty, so no migration runs on them.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicRealm {

    final Map<String, List<DynamicRealmObject>> objects = new LinkedHashMap<>();
    private final RealmSchema schema = new RealmSchema(this);

    public RealmSchema getSchema() {
        return schema;
    }

    List<DynamicRealmObject> objects(String className) {
        List<DynamicRealmObject> list = objects.get(className);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(className, list);
        }
        return list;
    }

    /** A new object with the fields of its schema, each at its type's default. */
    public DynamicRealmObject createObject(String className) {
        // No write transaction is checked here, unlike Realm, which throws IllegalStateException
        // when an object is created outside one.
        RealmObjectSchema objectSchema = schema.get(className);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Class not found: " + className);
        }
        DynamicRealmObject object = new DynamicRealmObject(this, className);
        for (Map.Entry<String, Object> field : objectSchema.fields.entrySet()) {
            object.values.put(field.getKey(), objectSchema.defaultValue(field.getValue()));
        }
        objects(className).add(object);
        return object;
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        RealmObjectSchema objectSchema = schema.get(className);
        if (objectSchema == null || objectSchema.primaryKey == null) {
            throw new IllegalArgumentException(className + " has no primary key");
        }
        for (DynamicRealmObject other : objects(className)) {
            if (Store.same(other.values.get(objectSchema.primaryKey), primaryKeyValue, Case.SENSITIVE)) {
                throw new io.realm.exceptions.RealmPrimaryKeyConstraintException(
                        "Primary key value already exists: " + primaryKeyValue);
            }
        }
        DynamicRealmObject object = createObject(className);
        object.values.put(objectSchema.primaryKey, primaryKeyValue);
        return object;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        // The query holds a copy of the objects stored now, so later creates and deletes never
        // reach it, unlike Realm's live queries.
        return new RealmQuery<>(null, null, null, new ArrayList<>(objects(className)));
    }

    void delete(DynamicRealmObject object) {
        objects(object.className).remove(object);
    }
}
