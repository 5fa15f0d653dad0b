// Stand-in for Realm (io.realm.RealmResults): the objects a query matches. It runs the query
// again whenever the store has changed since the last look, so it shows later commits; while it
// has change listeners it shows the rows of their last notification, as Realm's live results on
// a looper thread advance when the listeners are told.
package io.realm;

import java.util.List;

public class RealmResults<E> extends OrderedRealmCollectionImpl<E> {

    private final RealmQuery<E> query;
    private List<E> rows;
    private long version = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    Store store() {
        return query.store;
    }

    @Override
    Realm realm() {
        return query.realm;
    }

    @Override
    List<E> rows() {
        List<E> told = told();
        return told != null ? told : live();
    }

    @Override
    List<E> live() {
        Store store = query.store;
        long now;
        synchronized (store) {
            now = store.version;
        }
        if (rows == null || now != version) {
            rows = query.rows();
            version = now;
        }
        return rows;
    }

    @Override
    public RealmQuery<E> where() {
        return new RealmQuery<>(query.store, query.realm, null, this);
    }

    @Override
    public boolean isValid() {
        return query.realm == null || !query.realm.isClosed();
    }

    public boolean load() {
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listen(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listen(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        unlisten(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        unlisten(listener);
    }
}
