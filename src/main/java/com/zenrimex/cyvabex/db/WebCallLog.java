/*
 * Realm model of one attempt on a web call room, keyed by rid. WebCall objects link to it through
 * their logs list, which shows up here as the backlink webCalls. queryUnread finds logs not yet
 * read, and getValidStatuses lists the closed statuses for queries. copy detaches the stored
 * fields from Realm, so they can still be used after the realm is closed.
 */
package com.zenrimex.cyvabex.db;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

/**
 * One attempt on a web call room, stored with the WebCallLog schema of RealmManager's migration.
 * Status: 1 calling, 4 joined, then 0 ended after talking, 2 or 5 missed, 3 declined.
 */
public class WebCallLog extends RealmObject {

    /**
     * Unique per stored log: Realm rejects a second object with the same rid unless it is written
     * as an update.
     */
    @PrimaryKey
    private String rid;
    private long timestamp;
    private boolean read;
    private long duration;
    private String name;
    private String uid;
    private int status;
    private int cid;

    /** The web calls whose logs hold this one. */
    @LinkingObjects("logs")
    private final RealmResults<WebCall> webCalls = null;

    public WebCallLog() {
    }

    /** The statuses of a closed log. */
    public static Integer[] getValidStatuses() {
        // Leaves out 1 and 4, the calling and joined states, so a filter on these finds only
        // finished attempts.
        return new Integer[]{0, 2, 3, 5};
    }

    public static RealmResults<WebCallLog> queryUnread(Realm realm) {
        // Returns live results tied to the open realm: they update as logs are marked read and
        // can't be used after the realm closes.
        return realm.where(WebCallLog.class).equalTo("read", false).findAll();
    }

    /** An unmanaged copy of the stored fields. */
    public WebCallLog copy() {
        // The backlink webCalls is not copied; on the copy it stays null.
        WebCallLog log = new WebCallLog();
        log.rid = rid;
        log.timestamp = timestamp;
        log.read = read;
        log.duration = duration;
        log.name = name;
        log.uid = uid;
        log.status = status;
        log.cid = cid;
        return log;
    }

    public RealmResults<WebCall> getWebCalls() {
        return webCalls;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    @Override
    public String toString() {
        return "WebCallLog{rid='" + rid + "', uid='" + uid + "', status=" + status + ", cid=" + cid + '}';
    }
}
