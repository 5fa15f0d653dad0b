// Stand-in for Realm (io.realm.DynamicRealmObject): an object of a DynamicRealm, its fields by
// name.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicRealmObject extends RealmObject {

    final DynamicRealm realm;
    final String className;
    final Map<String, Object> values = new LinkedHashMap<>();

    DynamicRealmObject(DynamicRealm realm, String className) {
        this.realm = realm;
        this.className = className;
    }


    private Object value(String field) {
        if (!values.containsKey(field)) {
            throw new IllegalArgumentException("Illegal Argument: Field not found: " + field);
        }
        return values.get(field);
    }

    /**
     * Stores the value as given, with no type check, unlike Realm, which converts a string such as
     * "10" for a number field and rejects other mismatched types.
     */
    public void set(String field, Object value) {
        value(field);
        values.put(field, value);
    }

    public String getString(String field) {
        return (String) value(field);
    }

    public int getInt(String field) {
        Object v = value(field);
        return v == null ? 0 : ((Number) v).intValue();
    }

    public long getLong(String field) {
        Object v = value(field);
        return v == null ? 0 : ((Number) v).longValue();
    }

    public boolean getBoolean(String field) {
        Object v = value(field);
        return v != null && (Boolean) v;
    }

    public DynamicRealmObject getObject(String field) {
        return (DynamicRealmObject) value(field);
    }

    @SuppressWarnings("unchecked")
    public RealmList<DynamicRealmObject> getList(String field) {
        return (RealmList<DynamicRealmObject>) value(field);
    }

    public void setString(String field, String value) {
        set(field, value);
    }

    public void setInt(String field, int value) {
        set(field, value);
    }

    public void setLong(String field, long value) {
        set(field, value);
    }

    public void setBoolean(String field, boolean value) {
        set(field, value);
    }

    public void setObject(String field, DynamicRealmObject value) {
        set(field, value);
    }
}
