// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

/** Diagnostic archives; the service keeps them with the directory. */
public final class MtcAcv {
    /** json: {ArchiveName, DeviceId, Memo, Paths: [dir]}. */
    public static int Mtc_AcvCommitJ(long acvIdOrCookie, String json) {
        if (MtcServer.parse(json) == null || MtcServer.state == -3) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            MtcServer.list(MtcServer.dir, "archives").put(MtcServer.parse(json));
            MtcServer.save();
        }
        MtcServer.answer(acvIdOrCookie, "MtcAcvCommitOkNotification", null);
        return Mtc.ZOK;
    }
}
