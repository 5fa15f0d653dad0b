// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

public final class MtcProfDb {
    public static String Mtc_ProfDbGetAppVer() {
        return MtcDb.get("Prof.AppVer");
    }

    public static void Mtc_ProfDbSetAppVer(String v) {
        MtcDb.set("Prof.AppVer", v);
    }

    /** Digits without "+", "" when unset. */
    public static String Mtc_ProfDbGetCountryCode() {
        return MtcDb.get("Prof.CountryCode", "");
    }

    public static void Mtc_ProfDbSetCountryCode(String cc) {
        MtcDb.set("Prof.CountryCode", cc);
    }

    public static String Mtc_ProfDbGetExtParm(String key) {
        return MtcDb.get("Prof.Ext." + key);
    }

    /** A null value removes the key. */
    public static void Mtc_ProfDbSetExtParm(String key, String value) {
        MtcDb.set("Prof.Ext." + key, value);
    }
}
