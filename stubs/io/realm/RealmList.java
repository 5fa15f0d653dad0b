// Stand-in for Realm (io.realm.RealmList): a list field of a model. Once its object is in the
// store, the objects added to it are copied into the store too.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;

public class RealmList<E> extends OrderedRealmCollectionImpl<E> {

    final List<E> items = new ArrayList<>();
    Store store;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        items.addAll(Arrays.asList(objects));
    }

    @Override
    Store store() {
        return store;
    }

    @Override
    Realm realm() {
        return store == null ? null : store.local.get();
    }

    @Override
    List<E> rows() {
        return items;
    }

    @SuppressWarnings("unchecked")
    private E managed(E object) {
        // An element that is not a RealmModel, null included, goes into a managed list here with
        // no transaction check; Realm throws IllegalStateException for any change to a managed
        // list outside a transaction.
        if (store == null || !(object instanceof RealmModel)) {
            return object;
        }
        Realm realm = realm();
        if (realm == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        realm.checkInTransaction();
        boolean update = Store.primaryKey(object.getClass()) != null;
        return (E) store.copy((RealmModel) object, update, new IdentityHashMap<RealmModel, RealmModel>());
    }

    private void changed() {
        if (store != null) {
            synchronized (store) {
                store.version++;
            }
        }
    }

    @Override
    public void add(int location, E object) {
        items.add(location, managed(object));
        changed();
    }

    @Override
    public E set(int location, E object) {
        E old = items.set(location, managed(object));
        changed();
        return old;
    }

    @Override
    public E remove(int location) {
        if (store != null) {
            realm().checkInTransaction();
        }
        E old = items.remove(location);
        changed();
        return old;
    }

    @Override
    public RealmQuery<E> where() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        return new RealmQuery<>(store, realm(), null, this);
    }

    @Override
    public boolean isValid() {
        return store == null || realm() != null;
    }

    @Override
    public boolean deleteAllFromRealm() {
        boolean deleted = super.deleteAllFromRealm();
        items.clear();
        return deleted;
    }

    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) {
        listen(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        listen(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmList<E>> listener) {
        unlisten(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        unlisten(listener);
    }
}
