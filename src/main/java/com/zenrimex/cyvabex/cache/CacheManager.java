/*
 * Reference-counts cached files stored as CacheEntry rows in Realm, so a file is deleted only once
 * its count drops to zero or below. register and retain raise the count asynchronously through
 * TaskRunner, each inside its own write transaction. release and releaseWithTransaction lower it;
 * when it reaches zero they delete the file and drop its key from ImageLoader's disk cache index.
 * release changes the managed entry without opening a transaction, so it must run inside a write
 * transaction on the given Realm. releaseMessageFiles applies the decrement to both paths recorded
 * in a file message's JSON.
 */
package com.zenrimex.cyvabex.cache;

import android.text.TextUtils;

import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.message.CallLog;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheManager {

    /**
     * path and size are captured from the parameters, so the task value is null. Size is written
     * only when the entry is created, so registering a known path with a different size keeps the
     * first size.
     */
    public static void register(String path, long size) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        TaskRunner.run(new RealmTask(null) {
            @Override
            protected final void execute(Object value) {
                realm.beginTransaction();
                try {
                    CacheEntry cacheEntry = realm.where(CacheEntry.class).equalTo("path", path).findFirst();
                    if (cacheEntry == null) {
                        cacheEntry = realm.createObject(CacheEntry.class, path);
                        cacheEntry.a(size);
                        // A new entry starts at 1; each later register or retain of the same path
                        // adds 1.
                        cacheEntry.a(1);
                    } else {
                        cacheEntry.a(cacheEntry.b() + 1);
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    public static void retain(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Here the path travels as the task value and is cast back from Object in execute.
        TaskRunner.run(new RealmTask(path) {
            @Override
            protected final void execute(Object value) {
                String entryPath = (String) value;
                realm.beginTransaction();
                try {
                    CacheEntry cacheEntry = realm.where(CacheEntry.class).equalTo("path", entryPath).findFirst();
                    // An unknown path is not created, so retaining it leaves nothing behind and
                    // the transaction commits empty.
                    if (cacheEntry != null) {
                        cacheEntry.a(cacheEntry.b() + 1);
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    private static void releaseWithTransaction(Realm realm, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The transaction calls are made here only when realm.isInTransaction() returned false. Otherwise this
        // method leaves the transaction state to its caller.
        boolean beginTransaction = realm.isInTransaction();
        if (!beginTransaction) {
            realm.beginTransaction();
        }
        try {
            CacheEntry cacheEntry = realm.where(CacheEntry.class).equalTo("path", path).findFirst();
            if (cacheEntry != null) {
                cacheEntry.a(cacheEntry.b() - 1);
                // Example: an entry registered once and retained once has count 2; the first
                // release makes it 1 and keeps the file, and the second makes it 0 and deletes
                // both file and index key. The CacheEntry row itself stays in Realm.
                if (cacheEntry.b() <= 0) {
                    deleteFile(cacheEntry.a());
                    removeIndexKey(cacheEntry.a());
                }
            }
            if (!beginTransaction) {
                realm.commitTransaction();
            }
        } catch (Throwable throwable) {
            if (!beginTransaction && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Same decrement-and-delete as releaseWithTransaction, but it never begins, commits or cancels
     * a transaction.
     */
    public static void release(Realm realm, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        CacheEntry cacheEntry = realm.where(CacheEntry.class).equalTo("path", path).findFirst();
        if (cacheEntry != null) {
            cacheEntry.a(cacheEntry.b() - 1);
            if (cacheEntry.b() <= 0) {
                deleteFile(cacheEntry.a());
                removeIndexKey(cacheEntry.a());
            }
        }
    }


    public static void releaseMessageFiles(Realm realm, CallLog callLog) {
        // type 6: file message
        if (callLog.getType() != 6) {
            return;
        }
        // optString returns an empty string for a missing key, which the empty-path check in
        // releaseWithTransaction then skips, so a message with only one of the two paths still
        // releases that one.
        try {
            JSONObject fileContentJson = new JSONObject(callLog.getContent());
            releaseWithTransaction(realm, fileContentJson.optString("thumbnailLocalPath"));
            releaseWithTransaction(realm, fileContentJson.optString("originalUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result of delete() is ignored, so a file that cannot be removed stays on disk with no
     * error reported.
     */
    private static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    private static void removeIndexKey(String path) {
        // The path is normalized the same way ImageLoader builds its keys, so it can match entries
        // in the disk cache index. Only the first match is removed, and an IOException from the
        // index is only logged.
        String key = ImageLoader.normalizeUrl(path);
        ImageLoader imageLoader = ImageLoader.getInstance();
        try {
            Iterator<String> iterator = imageLoader.diskCache.urls();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next(), key)) {
                    iterator.remove();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
