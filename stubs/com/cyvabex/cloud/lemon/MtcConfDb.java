// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

public final class MtcConfDb {
    public static void Mtc_ConfDbSetUseUid(boolean b) {
        MtcDb.set("Conf.UseUid", b);
    }
}
