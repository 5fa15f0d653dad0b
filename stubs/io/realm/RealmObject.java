// Stand-in for Realm (io.realm.RealmObject): the base of the app's models. The store keeps the
// model objects themselves; an object is managed once it is in a store.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject implements RealmModel {

    transient Store store;
    transient boolean removed;
    private transient Store.Watcher watcher;

    public final boolean isValid() {
        return isValid(this);
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    public final boolean isLoaded() {
        // Always true in this stub; in Realm an object from an async query reports false until it
        // is loaded.
        return true;
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    /** An unmanaged object is valid; a managed one until it is deleted. */
    public static boolean isValid(RealmModel object) {
        // Only deletion makes a managed object invalid in this stub; in Realm it also turns
        // invalid once its Realm is closed.
        return !(object instanceof RealmObject) || !((RealmObject) object).removed;
    }

    public static boolean isManaged(RealmModel object) {
        return object instanceof RealmObject && ((RealmObject) object).store != null;
    }

    public static void deleteFromRealm(RealmModel object) {
        if (!(object instanceof RealmObject) || ((RealmObject) object).store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        Store store = ((RealmObject) object).store;
        if (((RealmObject) object).removed) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        Realm realm = store.local.get();
        if (realm == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        realm.checkInTransaction();
        store.remove(object);
    }

    /** Called on this thread's looper after commits that changed the object's fields. */
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (store == null) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        }
        if (watcher == null) {
            final List<RealmChangeListener<E>> listeners = new ArrayList<>();
            watcher = new Store.Watcher(store, listeners) {
                private String values = Store.describe(RealmObject.this);

                @SuppressWarnings("unchecked")
                @Override
                void check() {
                    String now = removed ? null : Store.describe(RealmObject.this);
                    if (now == null ? values == null : now.equals(values)) {
                        return;
                    }
                    values = now;
                    for (RealmChangeListener<E> l : new ArrayList<>(listeners)) {
                        l.onChange((E) RealmObject.this);
                    }
                }
            };
            store.watchers.add(watcher);
        }
        @SuppressWarnings("unchecked")
        List<RealmChangeListener<E>> listeners = (List<RealmChangeListener<E>>) watcher.listener;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (watcher != null) {
            List<?> listeners = (List<?>) watcher.listener;
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                watcher.store.watchers.remove(watcher);
                watcher = null;
            }
        }
    }
}
