/*
 * Realm row holding one timestamp per user, keyed by uid; a new instance starts at -1, the same
 * value getSyncTime returns when no row exists.
 */
package com.zenrimex.cyvabex.db;

import io.realm.RealmObject;
import io.realm.bi;
import io.realm.annotations.PrimaryKey;

public class UserSyncTime extends RealmObject implements bi {
    @PrimaryKey private String uid;
    private long timestamp;

    public UserSyncTime() {
        a(-1L);
    }

    @Override
    public String a() {
        return uid;
    }

    @Override
    public void a(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public long b() {
        return timestamp;
    }
}
