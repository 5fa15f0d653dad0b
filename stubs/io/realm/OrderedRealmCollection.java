// Stand-in for Realm (io.realm.OrderedRealmCollection): what RealmResults and RealmList share.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    E first();

    E first(E defaultValue);

    E last();

    E last(E defaultValue);

    RealmResults<E> sort(String field);

    RealmResults<E> sort(String field, Sort order);

    RealmResults<E> sort(String[] fields, Sort[] orders);

    RealmQuery<E> where();

    Number sum(String field);

    Number max(String field);

    Number min(String field);

    boolean deleteAllFromRealm();

    boolean isValid();

    boolean isManaged();

    boolean isLoaded();
}
