// Stand-in for Realm (io.realm): the in-memory store behind the Realms of one configuration
// name, and the reflection that reads, writes and copies the fields of the app's models.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

final class Store {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    /** Runs the async transactions of threads that have no looper, one at a time. */
    static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "realm-async");
            thread.setDaemon(true);
            return thread;
        }
    });

    static synchronized Store get(String name) {
        Store store = STORES.get(name);
        if (store == null) {
            store = new Store();
            STORES.put(name, store);
        }
        return store;
    }

    final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
    final ReentrantLock writeLock = new ReentrantLock();
    final ThreadLocal<Realm> local = new ThreadLocal<>();
    final List<Watcher> watchers = new CopyOnWriteArrayList<>();
    volatile long version;

    synchronized List<RealmModel> table(Class<?> clazz) {
        List<RealmModel> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    synchronized List<RealmModel> snapshot(Class<?> clazz) {
        return new ArrayList<>(table(clazz));
    }

    synchronized void add(RealmModel object) {
        table(object.getClass()).add(object);
        if (object instanceof RealmObject) {
            ((RealmObject) object).store = this;
            ((RealmObject) object).removed = false;
        }
        version++;
    }

    /** Removes the object, and every link and list entry that points at it. */
    synchronized void remove(RealmModel object) {
        List<RealmModel> table = table(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                break;
            }
        }
        if (object instanceof RealmObject) {
            ((RealmObject) object).removed = true;
        }
        for (List<RealmModel> other : tables.values()) {
            for (RealmModel row : other) {
                for (Field field : fields(row.getClass())) {
                    Object value = read(row, field);
                    if (value == object) {
                        write(row, field, null);
                    } else if (value instanceof RealmList) {
                        while (((RealmList<?>) value).items.remove(object)) {
                            // every entry goes
                        }
                    }
                }
            }
        }
        version++;
    }

    synchronized RealmModel findByKey(Class<?> clazz, Object key) {
        Field pk = primaryKey(clazz);
        if (pk == null) {
            return null;
        }
        for (RealmModel row : table(clazz)) {
            if (same(read(row, pk), key, Case.SENSITIVE)) {
                return row;
            }
        }
        return null;
    }

    /** Saved tables and field values, so that a cancelled transaction leaves no trace. */
    synchronized Object[] save() {
        Map<Class<?>, List<RealmModel>> savedTables = new LinkedHashMap<>();
        Map<RealmModel, Object[]> values = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmModel>> entry : tables.entrySet()) {
            savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (RealmModel row : entry.getValue()) {
                List<Field> fields = fields(row.getClass());
                Object[] saved = new Object[fields.size()];
                for (int i = 0; i < saved.length; i++) {
                    Object value = read(row, fields.get(i));
                    saved[i] = value instanceof RealmList ? new ArrayList<>(((RealmList<?>) value).items) : value;
                }
                values.put(row, saved);
            }
        }
        return new Object[] {savedTables, values};
    }

    @SuppressWarnings("unchecked")
    synchronized void restore(Object[] saved) {
        for (List<RealmModel> table : tables.values()) {
            for (RealmModel row : table) {
                if (row instanceof RealmObject) {
                    ((RealmObject) row).removed = true;
                }
            }
        }
        tables.clear();
        tables.putAll((Map<Class<?>, List<RealmModel>>) saved[0]);
        for (Map.Entry<RealmModel, Object[]> entry : ((Map<RealmModel, Object[]>) saved[1]).entrySet()) {
            RealmModel row = entry.getKey();
            List<Field> fields = fields(row.getClass());
            for (int i = 0; i < fields.size(); i++) {
                Object value = entry.getValue()[i];
                if (value instanceof ArrayList) {
                    RealmList<Object> list = (RealmList<Object>) read(row, fields.get(i));
                    list.items.clear();
                    list.items.addAll((List<Object>) value);
                } else {
                    write(row, fields.get(i), value);
                }
            }
            if (row instanceof RealmObject) {
                ((RealmObject) row).removed = false;
            }
        }
        version++;
    }

    void changed() {
        for (Watcher watcher : watchers) {
            watcher.post();
        }
    }

    // ---- reflection on the models ----

    /** The stored fields of a model class: not static, final (linking objects), ignored or RealmObject's. */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic()
                            && field.getAnnotation(LinkingObjects.class) == null
                            && field.getAnnotation(Ignore.class) == null) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        // A query path may also go back through linking objects.
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && field.getAnnotation(LinkingObjects.class) != null) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.getAnnotation(PrimaryKey.class) != null) {
                return field;
            }
        }
        return null;
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object object, Field field, Object value) {
        try {
            Class<?> type = field.getType();
            if (value instanceof Number && type != value.getClass()) {
                Number n = (Number) value;
                if (type == int.class || type == Integer.class) {
                    value = n.intValue();
                } else if (type == long.class || type == Long.class) {
                    value = n.longValue();
                } else if (type == short.class || type == Short.class) {
                    value = n.shortValue();
                } else if (type == byte.class || type == Byte.class) {
                    value = n.byteValue();
                } else if (type == double.class || type == Double.class) {
                    value = n.doubleValue();
                } else if (type == float.class || type == Float.class) {
                    value = n.floatValue();
                }
            }
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The values at a dotted field path; links through lists give one value per element. */
    static List<Object> values(Object object, String path) {
        List<Object> current = new ArrayList<>();
        current.add(object);
        String[] names = path.split("\\.");
        for (int n = 0; n < names.length; n++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) {
                    continue;
                }
                Object value = o instanceof DynamicRealmObject ? ((DynamicRealmObject) o).values.get(names[n])
                        : read(o, field(o.getClass(), names[n]));
                if (value instanceof RealmList && n < names.length - 1) {
                    next.addAll(((RealmList<?>) value).items);
                } else if (value instanceof RealmResults && n < names.length - 1) {
                    next.addAll((RealmResults<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    static boolean same(Object a, Object b, Case casing) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        if (a instanceof String && b instanceof String && casing == Case.INSENSITIVE) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        if (a instanceof RealmModel) {
            return a == b;
        }
        return a.equals(b);
    }

    /** Orders nulls first, then numbers, dates, booleans and strings by value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }

    // ---- copies into the store ----

    /** Copies an unmanaged object (and the objects it links to) into the store, updating the row with the same primary key when update is set. */
    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copy(E object, boolean update, Map<RealmModel, RealmModel> done) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object instanceof RealmObject && ((RealmObject) object).store == this) {
            return object;
        }
        RealmModel copied = done.get(object);
        if (copied != null) {
            return (E) copied;
        }
        Class<?> clazz = object.getClass();
        Field pk = primaryKey(clazz);
        E target = null;
        // When update is set but the class has no primary key, a new row is simply inserted here;
        // Realm's copyToRealmOrUpdate throws IllegalArgumentException for a class without a
        // primary key.
        if (pk != null) {
            target = (E) findByKey(clazz, read(object, pk));
            if (target != null && !update) {
                throw new io.realm.exceptions.RealmPrimaryKeyConstraintException(
                        "Primary key value already exists: " + read(object, pk));
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = (E) newInstance(clazz);
        }
        done.put(object, target);
        for (Field field : fields(clazz)) {
            Object value = read(object, field);
            if (value instanceof RealmModel) {
                value = copy((RealmModel) value, update, done);
            } else if (value instanceof RealmList || RealmList.class.isAssignableFrom(field.getType())) {
                RealmList<Object> list = isNew ? null : (RealmList<Object>) read(target, field);
                if (list == null) {
                    list = new RealmList<>();
                    list.store = this;
                }
                List<Object> items = value == null ? new ArrayList<>() : new ArrayList<>(((RealmList<Object>) value).items);
                list.items.clear();
                for (Object item : items) {
                    list.items.add(item instanceof RealmModel ? copy((RealmModel) item, update, done) : item);
                }
                value = list;
            }
            write(target, field, value);
        }
        if (isNew) {
            manage(target);
        } else {
            version++;
        }
        return target;
    }

    /** An unmanaged copy of a stored object, with unmanaged copies of the objects it links to. */
    @SuppressWarnings("unchecked")
    static <E> E detach(E object, Map<Object, Object> done) {
        // Any object is copied here, whether or not it is in a store; Realm's copyFromRealm throws
        // IllegalArgumentException for an unmanaged or deleted object.
        Object copied = done.get(object);
        if (copied != null) {
            return (E) copied;
        }
        E copy = (E) newInstance(object.getClass());
        done.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = read(object, field);
            if (value instanceof RealmModel) {
                value = detach(value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : ((RealmList<?>) value).items) {
                    list.items.add(item instanceof RealmModel ? detach(item, done) : item);
                }
                value = list;
            }
            write(copy, field, value);
        }
        return copy;
    }

    /** Adds a new object, giving it empty managed lists and its linking objects. */
    void manage(RealmModel object) {
        for (Field field : fields(object.getClass())) {
            if (RealmList.class.isAssignableFrom(field.getType()) && read(object, field) == null) {
                RealmList<Object> list = new RealmList<>();
                list.store = this;
                write(object, field, list);
            }
        }
        for (Class<?> c = object.getClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                LinkingObjects links = field.getAnnotation(LinkingObjects.class);
                if (links != null) {
                    Class<?> source = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    Realm realm = local.get();
                    field.setAccessible(true);
                    write(object, field, new RealmResults<>(new RealmQuery<>(this, realm, source, null)
                            .linkingTo(links.value(), object)));
                }
            }
        }
        add(object);
    }

    static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    /** A text form of every object, as written by Realm.writeCopyTo. */
    synchronized String dump() {
        // Realm's writeCopyTo writes a Realm database file, but this produces one text line per
        // object: the class's simple name followed by the field values from describe.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Class<?>, List<RealmModel>> entry : tables.entrySet()) {
            for (RealmModel row : entry.getValue()) {
                text.append(entry.getKey().getSimpleName()).append(' ').append(describe(row)).append('\n');
            }
        }
        return text.toString();
    }

    /** Field values of one object; links and list entries by identity. Tells changes apart. */
    static String describe(Object row) {
        StringBuilder text = new StringBuilder("{");
        for (Field field : fields(row.getClass())) {
            Object value = read(row, field);
            if (value instanceof RealmList) {
                List<String> ids = new ArrayList<>();
                for (Object item : ((RealmList<?>) value).items) {
                    ids.add(item instanceof RealmModel ? "@" + System.identityHashCode(item) : String.valueOf(item));
                }
                value = ids;
            } else if (value instanceof RealmModel) {
                value = "@" + System.identityHashCode(value);
            } else if (value instanceof Date) {
                value = ((Date) value).getTime();
            }
            text.append(field.getName()).append('=').append(value).append(';');
        }
        return text.append('}').toString();
    }

    /** Calls a change listener on its thread's looper after commits that changed what it watches. */
    abstract static class Watcher implements Runnable {
        final Store store;
        final Handler handler;
        Object listener;

        Watcher(Store store, Object listener) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("Realm change listeners need a thread with a Looper.");
            }
            this.store = store;
            this.handler = new Handler(looper);
            this.listener = listener;
        }

        void post() {
            handler.post(this);
        }

        /** Looks only between transactions: a write going on elsewhere posts this again at its commit. */
        @Override
        public void run() {
            if (listener != null && store.watchers.contains(this) && store.writeLock.tryLock()) {
                try {
                    check();
                } finally {
                    store.writeLock.unlock();
                }
            }
        }

        abstract void check();
    }
}
