/*
 * Base for background jobs: run opens the default Realm, passes data to execute, and closes the
 * Realm in a finally block even if execute throws.
 */
package com.zenrimex.cyvabex.data2;

import android.content.Context;

import com.zenrimex.cyvabex.JApplication;

import io.realm.Realm;

public abstract class RealmTask<T> implements Runnable {
    protected T data;
    protected Context context;
    /**
     * The Realm is open only while execute runs; it is closed as soon as run finishes.
     */
    protected Realm realm;

    protected RealmTask(T data) {
        this(JApplication.instance, data);
    }

    protected RealmTask(Context context, T data) {
        this.context = context;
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

    protected abstract void execute(T data);
}
