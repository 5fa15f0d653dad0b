/*
 * Realm model for a named group of recollection items, keyed by uri, that stores the item list and
 * the latest item with its date. Each named getter and setter calls one single-letter accessor
 * required by the ax interface, so reads and writes go through methods a Realm proxy can override.
 */
package com.zenrimex.cyvabex.data2;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ax;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class RecollectionGroup extends RealmObject implements ax {

    /**
     * Primary key, so each uri identifies at most one stored group in a realm.
     */
    @PrimaryKey private String uri;

    private Date latestDate;

    private String name;

    private RealmList<RecollectionItem> items;

    /**
     * Stored as a link to a RecollectionItem object; it may be null, and getLatestItem and
     * toString pass it on unchecked.
     */
    private RecollectionItem latestItem;

    public RecollectionGroup() {
    }

    @Override
    public String toString() {
        // Reads through the accessors rather than the fields, so a managed object prints its
        // stored values; items is printed with the list's own toString.
        return "RecollectionGroup{" +
                "uri='" + a() + '\'' +
                ", latestDate=" + b() +
                ", name='" + c() + '\'' +
                ", items=" + d() +
                ", latestItem=" + e() +
                '}';
    }

    // Named accessors, each over the proxy accessor of the same field.
    public void setLatestDate(Date latestDate) { a(latestDate); }
    public String getName() { return c(); }
    /**
     * a(String) writes name, not uri: a() with no arguments returns uri, so overloads that share a
     * letter must be matched by parameter type.
     */
    public void setName(String name) { a(name); }
    public RealmList<RecollectionItem> getItems() { return d(); }
    public RecollectionItem getLatestItem() { return e(); }
    public void setLatestItem(RecollectionItem latestItem) { a(latestItem); }

    // Field accessors declared by the Realm proxy interface
    @Override
    public String a() {
        return uri;
    }

    @Override
    public void a(RecollectionItem latestItem) {
        this.latestItem = latestItem;
    }

    @Override
    public void a(String name) {
        this.name = name;
    }

    @Override
    public void a(Date latestDate) {
        this.latestDate = latestDate;
    }

    @Override
    public Date b() {
        return latestDate;
    }

    @Override
    public String c() {
        return name;
    }

    @Override
    public RealmList d() {
        return items;
    }

    @Override
    public RecollectionItem e() {
        return latestItem;
    }
}
