// Stand-in for Realm (io.realm.Realm): a thread's handle on the in-memory store of one
// configuration name. Writes happen in transactions, one thread at a time; a commit tells the
// change listeners on their loopers; a cancelled transaction puts back rows and field values.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmFileException;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class Realm implements Closeable {

    /** The in-memory stores need no setup. */
    public static void init(Context context) {
    }

    /** The thread's open instance for the configuration's name, or a new one. Each call needs a close(). */
    public static Realm getInstance(RealmConfiguration configuration) {
        Store store = Store.get(configuration.getRealmFileName());
        Realm realm = store.local.get();
        if (realm == null) {
            realm = new Realm(store, configuration);
            store.local.set(realm);
        }
        realm.references++;
        return realm;
    }

    final Store store;
    private final RealmConfiguration configuration;
    private int references;
    private Object[] saved;

    private Realm(Store store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isClosed() {
        return references <= 0;
    }

    @Override
    public void close() {
        if (references <= 0) {
            return;
        }
        if (--references == 0) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            store.local.remove();
        }
    }

    void checkOpen() {
        // Only the reference count is tested here; Realm also throws IllegalStateException when an
        // instance is used from a thread other than the one that opened it, which this stub never
        // checks.
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** Brings this thread's results that have listeners up to date now, telling their listeners. */
    public void refresh() {
        checkOpen();
        for (Store.Watcher watcher : store.watchers) {
            if (watcher.handler.getLooper() == Looper.myLooper()) {
                watcher.run();
            }
        }
    }

    // ---- transactions ----

    public boolean isInTransaction() {
        return saved != null;
    }

    public void beginTransaction() {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        saved = store.save();
    }

    public void commitTransaction() {
        checkInTransaction();
        saved = null;
        synchronized (store) {
            store.version++;
        }
        store.writeLock.unlock();
        store.changed();
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.restore(saved);
        saved = null;
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        return executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Runs the transaction later on this thread's looper, then calls onSuccess or onError there.
     * A thread without a looper may only pass no callbacks; its transaction runs on a background
     * thread.
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction,
            final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        if (looper == null && (onSuccess != null || onError != null)) {
            throw new IllegalStateException("Callback cannot be delivered on current thread.");
        }
        final boolean[] cancelled = new boolean[1];
        Runnable work = new Runnable() {
            @Override
            public void run() {
                if (cancelled[0]) {
                    return;
                }
                Realm realm = getInstance(configuration);
                Throwable failure = null;
                try {
                    realm.executeTransaction(transaction);
                } catch (Throwable e) {
                    failure = e;
                } finally {
                    realm.close();
                }
                if (failure == null && onSuccess != null) {
                    onSuccess.onSuccess();
                } else if (failure != null) {
                    if (onError == null) {
                        throw new RuntimeException("Async transaction failed", failure);
                    }
                    onError.onError(failure);
                }
            }
        };
        if (looper != null) {
            // In this stub the transaction itself runs on the calling thread's looper. Realm
            // instead runs it on a background thread and posts only onSuccess or onError to the
            // looper.
            new Handler(looper).post(work);
        } else {
            Store.BACKGROUND.execute(work);
        }
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
    }

    // ---- objects ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, this, clazz, null);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        // No primary-key test here: this stub creates the object even when the class has a primary
        // key, while Realm throws and asks for createObject(Class, Object).
        E object = (E) Store.newInstance(clazz);
        store.manage(object);
        return object;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        java.lang.reflect.Field pk = Store.primaryKey(clazz);
        if (pk == null) {
            throw new IllegalStateException(clazz.getSimpleName() + " has no primary key defined.");
        }
        if (store.findByKey(clazz, primaryKeyValue) != null) {
            throw new io.realm.exceptions.RealmPrimaryKeyConstraintException(
                    "Primary key value already exists: " + primaryKeyValue);
        }
        E object = (E) Store.newInstance(clazz);
        Store.write(object, pk, primaryKeyValue);
        store.manage(object);
        return object;
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        return store.copy(object, false, new IdentityHashMap<RealmModel, RealmModel>());
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkInTransaction();
        List<E> copies = new ArrayList<>();
        IdentityHashMap<RealmModel, RealmModel> done = new IdentityHashMap<>();
        for (E object : objects) {
            copies.add(store.copy(object, false, done));
        }
        return copies;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        checkPrimaryKey(object.getClass());
        return store.copy(object, true, new IdentityHashMap<RealmModel, RealmModel>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> copies = new ArrayList<>();
        IdentityHashMap<RealmModel, RealmModel> done = new IdentityHashMap<>();
        for (E object : objects) {
            checkPrimaryKey(object.getClass());
            copies.add(store.copy(object, true, done));
        }
        return copies;
    }

    private static void checkPrimaryKey(Class<?> clazz) {
        if (Store.primaryKey(clazz) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return Store.detach(object, new IdentityHashMap<Object, Object>());
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        for (RealmModel row : store.snapshot(clazz)) {
            store.remove(row);
        }
    }

    /** Writes the rows of the store, one object a line, to a new file. */
    public void writeCopyTo(File destination) {
        checkOpen();
        if (destination.exists()) {
            throw new IllegalArgumentException("The destination file must not exist: " + destination);
        }
        try (FileOutputStream out = new FileOutputStream(destination)) {
            // The file gets the text from store.dump() in this stub, not a Realm database file as
            // Realm's writeCopyTo writes.
            out.write(store.dump().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RealmFileException(e.getMessage());
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
