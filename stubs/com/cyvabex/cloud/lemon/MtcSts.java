// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

public final class MtcSts {
    static boolean mobile;

    public static void Mtc_StsSetDataLink(boolean isMobile) {
        mobile = isMobile;
    }
}
