/*
 * Realm record of one cached file, keyed by its path, holding the file's size and a reference
 * count. CacheManager reads and updates it only through the single-letter accessors: a() returns
 * the path, a(int)/b() set and get the count, and a(long)/c() set and get the size.
 */
package com.zenrimex.cyvabex.cache;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.o;
import io.realm.annotations.PrimaryKey;

public class CacheEntry extends RealmObject implements o {
    @PrimaryKey private String path;
    private long size;
    private int count; // 0 之后为垃圾数据

    public CacheEntry() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String a() {
        return path;
    }

    @Override
    public void a(int count) {
        this.count = count;
    }

    @Override
    public void a(long size) {
        this.size = size;
    }

    @Override
    public int b() {
        return count;
    }

    @Override
    public long c() {
        return size;
    }
}
