// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One-to-one calls. They only come in, put there by MtcTestPeer.call; the media are not carried.
 * A record: peerUid, peerUri, peerName, video, serverId, alerted, muted, mixVoice.
 */
public final class MtcCall {
    static final Map<Integer, JSONObject> calls = new HashMap<>();

    static JSONObject get(int callId) {
        synchronized (calls) {
            return calls.get(callId);
        }
    }

    /** Ends a call: name is the notification of a peer's hang-up, null for this side's own. */
    static void end(int callId, int statusCode, String description, String name) {
        synchronized (calls) {
            calls.remove(callId);
        }
        if (name != null) {
            MtcServer.answer(0, name, MtcServer.obj("MtcCallIdKey", callId, "MtcCallStatusCodeKey", statusCode,
                    "MtcCallDescriptionKey", description));
        }
        MtcServer.answer(0, "MtcCallDidTermNotification", MtcServer.obj("MtcCallIdKey", callId, "MtcCallStatusCodeKey", statusCode));
    }

    public static int Mtc_CallAlert(int callId, long cookie, int alertType, boolean withVideo) {
        JSONObject c = get(callId);
        if (c == null) {
            return Mtc.ZFAILED;
        }
        MtcServer.put(c, "alerted", alertType);
        return Mtc.ZOK;
    }

    /** Ends the call from this side. */
    public static int Mtc_CallTerm(int callId, int reason, String desc) {
        if (get(callId) == null) {
            return Mtc.ZFAILED;
        }
        end(callId, reason, desc, null);
        return Mtc.ZOK;
    }

    public static int Mtc_CallGetAudioNetSta(int callId) {
        return Mtc.ZOK;
    }

    /** The render source of the call's video. */
    public static String Mtc_CallGetName(int callId) {
        return get(callId) == null ? null : "call" + callId;
    }

    public static String Mtc_CallGetPeerDisplayName(int callId) {
        JSONObject c = get(callId);
        return c == null ? null : c.optString("peerName");
    }

    public static String Mtc_CallGetPeerUri(int callId) {
        JSONObject c = get(callId);
        return c == null ? null : c.optString("peerUri");
    }

    public static boolean Mtc_CallPeerOfferVideo(int callId) {
        JSONObject c = get(callId);
        return c != null && c.optBoolean("video");
    }

    public static int Mtc_CallSendStreamData(int callId, boolean reliable, String name, String value) {
        return get(callId) == null || name == null ? Mtc.ZFAILED : Mtc.ZOK;
    }

    public static int Mtc_CallSendStreamFile(int callId, String fileName, String path, String extra) {
        return get(callId) == null || path == null || !new File(path).isFile() ? Mtc.ZFAILED : Mtc.ZOK;
    }

    public static void Mtc_CallSetMicMute(int callId, boolean mute) {
        JSONObject c = get(callId);
        if (c != null) {
            MtcServer.put(c, "muted", mute);
        }
    }

    public static void Mtc_CallSetMixVoice(int callId, boolean mix) {
        JSONObject c = get(callId);
        if (c != null) {
            MtcServer.put(c, "mixVoice", mix);
        }
    }
}
