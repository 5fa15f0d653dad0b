// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import android.util.Log;

public final class MtcUtil {
    static String lastError = "";

    public static void Mtc_AnyLogDbgStr(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void Mtc_AnyLogErrStr(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void Mtc_AnyLogInfoStr(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** The reason of the last refused request, "" if none. */
    public static String Mtc_GetLastError() {
        return lastError;
    }
}
