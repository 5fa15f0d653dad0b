package com.zenrimex.cyvabex.friend;

import io.realm.aq;
import io.realm.be;
import io.realm.internal.m;

/**
 * a() reads label, b() timestamp and c() flagged. a(long) and a(boolean) set timestamp and
 * flagged. Label has no setter in this class.
 */
public class FriendTag extends aq implements be {

    public FriendTag() {
        if (this instanceof m) {
            ((m) this).t();
        }
    }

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
}
