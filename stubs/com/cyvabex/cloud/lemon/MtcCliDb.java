// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

public final class MtcCliDb {
    /** Values are applied as they are set, so there is nothing left to apply. */
    public static void Mtc_CliDbApplyAll() {
        MtcDb.save();
    }
}
