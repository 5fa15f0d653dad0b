// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MtcCallExt {
    public static String Mtc_CallGetPeerUid(int callId) {
        JSONObject c = MtcCall.get(callId);
        return c == null ? null : c.optString("peerUid");
    }

    public static String Mtc_CallGetServerCallId(int callId) {
        JSONObject c = MtcCall.get(callId);
        return c == null ? null : c.optString("serverId");
    }

    /** One MtcCallMissedNotification for each call that came while the account was away. */
    public static void Mtc_CallQueryMissed() {
        JSONObject me = MtcServer.self();
        if (me == null) {
            return;
        }
        JSONArray missed;
        synchronized (MtcServer.LOCK) {
            missed = MtcServer.list(me, "missed");
            me.remove("missed");
            MtcServer.save();
        }
        for (int i = 0; i < missed.length(); i++) {
            MtcServer.answer(0, "MtcCallMissedNotification", missed.optJSONObject(i));
        }
    }

    public static int Mtc_CallSwitchSendVideoCodec(int callId, String codec) {
        return MtcCall.get(callId) == null ? Mtc.ZFAILED : Mtc.ZOK;
    }

    public static void Mtc_CallArsSetVideoParm(int callId, int minBps, int maxBps, int minFps, int maxFps) {
    }
}
