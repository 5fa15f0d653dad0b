/*
 * Keeps a process-wide in-memory map from uri to uid; a later put for the same uri replaces the
 * earlier uid, and null uids can be stored.
 */
package com.zenrimex.cyvabex.call2;

import java.util.HashMap;

public final class UidCache {
    private static final HashMap<String, String> uidByUri = new HashMap<String, String>();

    public static void cacheUid(String uri, String uid) {
        uidByUri.put(uri, uid);
    }

    public static String getCachedUid(String uri) {
        return uidByUri.get(uri);
    }
}
