// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

public final class MtcVer {
    static final String VERSION = "stand-in";

    public static String Mtc_GetAvatarVersion() {
        return VERSION;
    }

    public static String Mtc_GetGiraffeVersion() {
        return VERSION;
    }

    public static String Mtc_GetLemonVersion() {
        return VERSION;
    }
}
