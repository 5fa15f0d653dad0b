/*
 * Keeps a static map from call id to a small mutable record of status and an externally set flag.
 * register replaces any entry for that id. getOrCreate returns an unstored status-0 record for
 * unknown ids, and getAll exposes the live map.
 */
package com.zenrimex.cyvabex.call2;

import java.util.HashMap;

/**
 * 单路通话信息
 */
public final class CallInfo {
    public int callId;
    public int status;
    public boolean flagged; // 标记，由外部决定

    private CallInfo(int callId, int status) {
        this.callId = callId;
        this.status = status;
    }

    public static void register(int callId, int status) {
        sAll.put(callId, new CallInfo(callId, status));
    }

    public static CallInfo getOrCreate(int callId) {
        CallInfo result = sAll.get(callId);
        return result != null ? result : new CallInfo(callId, 0);
    }

    /**
     * Like getOrCreate, but an unknown id gets a stored status-0 entry, so changes to it stay.
     */
    public static CallInfo loadOrCreate(int callId) {
        CallInfo result = sAll.get(callId);
        if (result == null) {
            result = new CallInfo(callId, 0);
            sAll.put(callId, result);
        }
        return result;
    }

    public static void unregister(int callId) {
        sAll.remove(callId);
    }

    public static HashMap<Integer, CallInfo> getAll() {
        return sAll;
    }

    private static HashMap<Integer, CallInfo> sAll = new HashMap<>();

    public final boolean isDialing() {
        return status == 3;
    }

}
