// Stand-in for Realm (io.realm.RealmObjectSchema): the fields of one class of a DynamicRealm;
// adding, removing and renaming a field changes the objects of the class too.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {

    private final DynamicRealm realm;
    private final String className;
    /** Field name to its type: a Class, or the RealmObjectSchema of a link, or a list of one. */
    final Map<String, Object> fields = new LinkedHashMap<>();
    String primaryKey;

    RealmObjectSchema(DynamicRealm realm, String className) {
        this.realm = realm;
        this.className = className;
    }


    Object defaultValue(Object type) {
        if (type instanceof RealmObjectSchema[]) {
            return new RealmList<DynamicRealmObject>();
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class || type == long.class || type == short.class || type == byte.class) {
            return 0L;
        }
        if (type == double.class || type == float.class) {
            return 0.0;
        }
        return null;
    }

    private RealmObjectSchema add(String field, Object type) {
        if (fields.containsKey(field)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + field);
        }
        fields.put(field, type);
        for (DynamicRealmObject object : realm.objects(className)) {
            object.values.put(field, defaultValue(type));
        }
        return this;
    }

    public RealmObjectSchema addField(String field, Class<?> type, FieldAttribute... attributes) {
        add(field, type);
        // Only PRIMARY_KEY has an effect in this stub; INDEXED and REQUIRED are ignored, while
        // Realm adds a search index or makes the field non-nullable.
        if (Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY)) {
            primaryKey = field;
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String field, RealmObjectSchema schema) {
        return add(field, schema);
    }

    public RealmObjectSchema addRealmListField(String field, RealmObjectSchema schema) {
        return add(field, new RealmObjectSchema[] {schema});
    }

    public RealmObjectSchema removeField(String field) {
        if (fields.remove(field) == null) {
            throw new IllegalStateException(field + " does not exist.");
        }
        if (field.equals(primaryKey)) {
            primaryKey = null;
        }
        for (DynamicRealmObject object : realm.objects(className)) {
            object.values.remove(field);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        if (!fields.containsKey(currentFieldName)) {
            throw new IllegalArgumentException("Field '" + currentFieldName + "' does not exist.");
        }
        // If newFieldName already exists, this stub overwrites its type and its values in every
        // object; Realm throws IllegalArgumentException instead.
        Object type = fields.remove(currentFieldName);
        fields.put(newFieldName, type);
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        for (DynamicRealmObject object : realm.objects(className)) {
            object.values.put(newFieldName, object.values.remove(currentFieldName));
        }
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException(className + " doesn't have a primary key.");
        }
        primaryKey = null;
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject object : new ArrayList<>(realm.objects(className))) {
            function.apply(object);
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
