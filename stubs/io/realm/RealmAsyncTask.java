// Stand-in for Realm (io.realm.RealmAsyncTask): the handle of an async transaction.
package io.realm;

public interface RealmAsyncTask {
    void cancel();
}
