// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

public final class MtcProvDb {
    public static boolean Mtc_ProvDbGetArcTcpMode() {
        return MtcDb.getBool("Prov.ArcTcpMode", false);
    }

    public static void Mtc_ProvDbSetArcTcpMode(boolean b) {
        MtcDb.set("Prov.ArcTcpMode", b);
    }

    /** ZOK with the value in out when the key is set. */
    public static int Mtc_ProvDbGetExtnParm(String key, MtcString out) {
        String v = MtcDb.get("Prov.Extn." + key);
        if (v == null) {
            return Mtc.ZFAILED;
        }
        out.value = v;
        return Mtc.ZOK;
    }

    public static void Mtc_ProvDbRmvExtnParm(String key) {
        MtcDb.set("Prov.Extn." + key, null);
    }

    public static void Mtc_ProvDbSetTempDir(String dir) {
        MtcDb.set("Prov.TempDir", dir);
    }
}
