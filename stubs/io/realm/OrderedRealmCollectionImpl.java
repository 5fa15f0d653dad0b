// Stand-in for Realm (io.realm.OrderedRealmCollectionImpl): the shared part of RealmResults and
// RealmList, over the rows that rows() gives, with their change listeners.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class OrderedRealmCollectionImpl<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private Watcher watcher;

    /** The store of a managed collection, null for an unmanaged list. */
    abstract Store store();

    abstract List<E> rows();

    /** The rows as the store has them now; the watcher compares these with the last look. */
    List<E> live() {
        return rows();
    }

    /** The rows of the listeners' last notification, null while there are no listeners. */
    List<E> told() {
        return watcher == null ? null : watcher.rows;
    }

    abstract Realm realm();

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Goes over the rows as they were when it started, so the loop may change them. */
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    @Override
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    @Override
    public E first(E defaultValue) {
        return isEmpty() ? defaultValue : get(0);
    }

    @Override
    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(size() - 1);
    }

    @Override
    public E last(E defaultValue) {
        return isEmpty() ? defaultValue : get(size() - 1);
    }

    @Override
    public RealmResults<E> sort(String field) {
        return sort(new String[] {field}, new Sort[] {Sort.ASCENDING});
    }

    @Override
    public RealmResults<E> sort(String field, Sort order) {
        return sort(new String[] {field}, new Sort[] {order});
    }

    @Override
    public RealmResults<E> sort(String[] fields, Sort[] orders) {
        return new RealmResults<>(where().sorted(fields, orders));
    }

    @Override
    public Number sum(String field) {
        return RealmQuery.Aggregate.sum(rows(), field);
    }

    @Override
    public Number max(String field) {
        return RealmQuery.Aggregate.extreme(rows(), field, 1);
    }

    @Override
    public Number min(String field) {
        return RealmQuery.Aggregate.extreme(rows(), field, -1);
    }

    @Override
    public boolean deleteAllFromRealm() {
        List<E> rows = new ArrayList<>(rows());
        for (E row : rows) {
            if (row instanceof DynamicRealmObject) {
                ((DynamicRealmObject) row).realm.delete((DynamicRealmObject) row);
            } else if (store() == null) {
                throw new UnsupportedOperationException("This method is only available in managed mode.");
            } else {
                realm().checkInTransaction();
                store().remove((RealmModel) row);
            }
        }
        return !rows.isEmpty();
    }

    @Override
    public boolean isManaged() {
        return store() != null;
    }

    @Override
    public boolean isLoaded() {
        // Always true in this stub; in Realm, results of an async query report false until their
        // first load finishes.
        return true;
    }

    public void removeAllChangeListeners() {
        if (watcher != null) {
            watcher.listeners.clear();
            store().watchers.remove(watcher);
            watcher = null;
        }
    }

    void listen(Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (store() == null) {
            throw new IllegalStateException("Listeners can only be used on managed collections.");
        }
        if (watcher == null) {
            watcher = new Watcher(store());
            store().watchers.add(watcher);
        }
        if (!watcher.listeners.contains(listener)) {
            watcher.listeners.add(listener);
        }
    }

    void unlisten(Object listener) {
        if (watcher != null) {
            watcher.listeners.remove(listener);
            if (watcher.listeners.isEmpty()) {
                removeAllChangeListeners();
            }
        }
    }

    /** Compares the rows with those of the last look, and tells the listeners what changed. */
    private final class Watcher extends Store.Watcher {
        final List<Object> listeners = new ArrayList<>();
        private List<E> rows;
        private Map<E, String> values;

        Watcher(Store store) {
            super(store, null);
            listener = listeners;
            rows = new ArrayList<>(live());
            values = describe(rows);
        }

        private Map<E, String> describe(List<E> rows) {
            Map<E, String> values = new IdentityHashMap<>();
            for (E row : rows) {
                values.put(row, row instanceof RealmModel ? Store.describe(row) : String.valueOf(row));
            }
            return values;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        void check() {
            Realm realm = realm();
            if (realm != null && realm.isClosed()) {
                return;
            }
            List<E> now = new ArrayList<>(live());
            Map<E, String> nowValues = describe(now);
            Map<E, Integer> before = new IdentityHashMap<>();
            for (int i = 0; i < rows.size(); i++) {
                before.put(rows.get(i), i);
            }
            List<Integer> deletions = new ArrayList<>();
            List<Integer> insertions = new ArrayList<>();
            List<Integer> changes = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                if (!nowValues.containsKey(rows.get(i))) {
                    deletions.add(i);
                }
            }
            for (int i = 0; i < now.size(); i++) {
                E row = now.get(i);
                if (!before.containsKey(row)) {
                    insertions.add(i);
                } else if (!nowValues.get(row).equals(values.get(row))) {
                    changes.add(i);
                }
            }
            boolean moved = false;
            List<E> kept = new ArrayList<>();
            for (E row : rows) {
                if (nowValues.containsKey(row)) {
                    kept.add(row);
                }
            }
            List<E> stayed = new ArrayList<>();
            for (E row : now) {
                if (before.containsKey(row)) {
                    stayed.add(row);
                }
            }
            for (int i = 0; i < kept.size() && !moved; i++) {
                moved = kept.get(i) != stayed.get(i);
            }
            rows = now;
            values = nowValues;
            if (deletions.isEmpty() && insertions.isEmpty() && changes.isEmpty() && !moved) {
                return;
            }
            OrderedCollectionChangeSet changeSet = new OrderedCollectionChangeSet(
                    toArray(deletions), toArray(insertions), toArray(changes));
            for (Object l : new ArrayList<>(listeners)) {
                if (l instanceof RealmChangeListener) {
                    ((RealmChangeListener) l).onChange(OrderedRealmCollectionImpl.this);
                } else {
                    ((OrderedRealmCollectionChangeListener) l).onChange(OrderedRealmCollectionImpl.this, changeSet);
                }
            }
        }
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
