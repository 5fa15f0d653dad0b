/*
 * Captures a ScanQRActivity with a scanned code, a ServerFriend result and an extra string, so
 * that a later run passes all four unchanged to ScanQRActivity.access$1700.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.friend.ServerFriend;

final class ScanQrResultRunnable implements Runnable {
    private final ScanQRActivity activity;
    private final String code;
    private final ServerFriend result;
    private final String extra;

    private ScanQrResultRunnable(ScanQRActivity activity, String code, ServerFriend result, String extra) {
        this.activity = activity;
        this.code = code;
        this.result = result;
        this.extra = extra;
    }

    public static Runnable create(ScanQRActivity activity, String code, ServerFriend result, String extra) {
        return new ScanQrResultRunnable(activity, code, result, extra);
    }

    @Override
    public void run() {
        ScanQRActivity.access$1700(activity, code, result, extra);
    }
}
