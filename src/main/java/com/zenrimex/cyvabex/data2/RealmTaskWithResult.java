package com.zenrimex.cyvabex.data2;

import io.realm.Realm;

/**
 * A task that works on one value with its own Realm: run opens the realm, calls execute with the
 * value and closes the realm again, also when execute throws.
 */
public abstract class RealmTaskWithResult<T> implements Runnable {
    protected final T data;
    protected Realm realm;

    protected RealmTaskWithResult(T data) {
        this.data = data;
    }

    @Override
    public void run() {
        realm = RealmManager.getDefaultRealm();
        try {
            execute(data);
        } finally {
            realm.close();
        }
    }

    protected abstract void execute(T result);
}
