// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

/** Profiles: one per user, opened by Mtc_CliOpen. */
public final class MtcProf {
    public static boolean Mtc_ProfExistUser(String user) {
        return MtcDb.exists(user);
    }

    /** The opened profile, null if none. */
    public static String Mtc_ProfGetCurUser() {
        return MtcDb.user;
    }

    /** Drops the provisioning of the opened profile; the account stays. */
    public static void Mtc_ProfResetProvision() {
        MtcDb.clear("Prov.");
    }

    public static void Mtc_ProfSaveProvision() {
        MtcDb.save();
    }
}
