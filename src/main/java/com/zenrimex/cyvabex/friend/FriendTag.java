package com.zenrimex.cyvabex.friend;

import io.realm.RealmObject;
import io.realm.be;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * a() reads label, b() timestamp and c() flagged. a(long) and a(boolean) set timestamp and
 * flagged. Label has no setter in this class: it is the primary key, the uid of the user whose
 * friend list was synced at timestamp, given when the row is created.
 */
public class FriendTag extends RealmObject implements be {

    public FriendTag() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @PrimaryKey
    private String label;
    private long timestamp;
    private boolean flagged;

    @Override
    public String a() {
        return label;
    }

    @Override
    public long b() {
        return timestamp;
    }

    @Override
    public boolean c() {
        return flagged;
    }

    @Override
    public void a(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void a(boolean flagged) {
        this.flagged = flagged;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
