/*
 * Realm model for one recollection entry holding a date, a uri, a type and a file key. It has no
 * primary key, so identical entries can be stored more than once. Each named getter and setter
 * calls one single-letter accessor required by the az interface.
 */
package com.zenrimex.cyvabex.data2;

import io.realm.RealmObject;
import io.realm.az;

import java.util.Date;

public class RecollectionItem extends RealmObject implements az {

    private Date date;

    private String uri;

    private String type;

    private String fileKey;

    public RecollectionItem() {
    }

    @Override
    public String toString() {
        // Goes through the accessors rather than the fields, so a managed object prints its stored
        // values.
        return "RecollectionItem{" +
                "date=" + a() +
                ", uri='" + b() + '\'' +
                ", type='" + c() + '\'' +
                ", fileKey='" + d() + '\'' +
                '}';
    }

    // Named accessors, each over the proxy accessor of the same field.
    public Date getDate() { return a(); }
    public void setDate(Date date) { a(date); }
    public String getUri() { return b(); }
    /**
     * Setter and getter letters differ per field: uri is written by a(String) and read by b(),
     * type is written by b(String) and read by c(), and fileKey is written by c(String) and read
     * by d().
     */
    public void setUri(String uri) { a(uri); }
    public String getType() { return c(); }
    public void setType(String type) { b(type); }
    public String getFileKey() { return d(); }
    public void setFileKey(String fileKey) { c(fileKey); }

    // Field accessors declared by the Realm proxy interface
    @Override
    public Date a() {
        return date;
    }

    @Override
    public void a(String uri) {
        this.uri = uri;
    }

    @Override
    public void a(Date date) {
        this.date = date;
    }

    @Override
    public String b() {
        return uri;
    }

    @Override
    public void b(String type) {
        this.type = type;
    }

    @Override
    public String c() {
        return type;
    }

    @Override
    public void c(String fileKey) {
        this.fileKey = fileKey;
    }

    @Override
    public String d() {
        return fileKey;
    }
}
