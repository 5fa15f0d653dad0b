// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

public final class MtcDiag {
    static String lastHost;

    /** The service is in the process, so every host it is asked about is reached through it. */
    public static void Mtc_DiagCheckReachable(String host) {
        lastHost = host;
    }
}
