// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

public final class MtcMedia {
    static boolean micMute;

    public static String Mtc_GetMelonVersion() {
        return MtcVer.VERSION;
    }

    public static String Mtc_GetMmeVersion() {
        return MtcVer.VERSION;
    }

    public static void Mtc_MediaSetMicMute(boolean mute) {
        micMute = mute;
    }
}
