// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

public final class MtcImDb {
    /** When on, messages are handed over as they arrive and at login. */
    public static void Mtc_ImDbSetAutoRecv(boolean b) {
        MtcDb.set("Im.AutoRecv", b);
    }
}
