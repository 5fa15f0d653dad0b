// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One-to-one calls: incoming ones put there by MtcTestPeer.call, outgoing ones by Mtc_Call; the
 * media are not carried. A record: peerUid, peerUri, peerName, video, serverId, outgoing, talking,
 * alerted, muted, mixVoice, netSta.
 */
public final class MtcCall {
    static final Map<Integer, JSONObject> calls = new HashMap<>();

    static JSONObject get(int callId) {
        synchronized (calls) {
            return calls.get(callId);
        }
    }

    /**
     * Ends a call: name is the notification of a peer's hang-up, null for this side's own. The
     * record stays readable until the app has had the notifications, which read its ids.
     */
    static void end(final int callId, int statusCode, String description, String name) {
        if (name != null) {
            MtcServer.answer(0, name, MtcServer.obj("MtcCallIdKey", callId, "MtcCallStatusCodeKey", statusCode,
                    "MtcCallDescriptionKey", description));
        }
        MtcServer.answer(0, "MtcCallDidTermNotification", MtcServer.obj("MtcCallIdKey", callId, "MtcCallStatusCodeKey", statusCode));
        MtcServer.post(new Runnable() {
            @Override public void run() {
                synchronized (calls) {
                    calls.remove(callId);
                }
            }
        });
    }

    /**
     * Calls a user named by URI or uid. MtcCallOutgoingNotification follows; then the callee rings
     * (MtcCallAlertedNotification, type 2001) until MtcTestPeer answers or hangs up, or, for a user
     * the service does not know, the call ends with 1102. Returns the call id, INVALIDID when not
     * logged in.
     */
    public static int Mtc_Call(String peerUri, long cookie, boolean video, String userData) {
        if (MtcServer.state != 2 || peerUri == null) {
            return Mtc.INVALIDID;
        }
        JSONObject peer;
        synchronized (MtcServer.LOCK) {
            peer = MtcServer.findRef(peerUri);
        }
        int id = (int) MtcServer.next();
        JSONObject c = MtcServer.obj("peerUid", peer == null ? "" : peer.optString("uid"), "peerUri", peerUri,
                "peerName", peer == null ? "" : MtcServer.nameOf(peer), "video", video, "serverId", "S" + id,
                "outgoing", true, "userData", userData);
        synchronized (calls) {
            calls.put(id, c);
        }
        MtcServer.answer(cookie, "MtcCallOutgoingNotification", MtcServer.obj("MtcCallIdKey", id));
        if (peer == null) {
            end(id, 1102, "Not Found", "MtcCallTermedNotification");
        } else {
            MtcServer.answer(0, "MtcCallAlertedNotification", MtcServer.obj("MtcCallIdKey", id, "MtcCallAlertTypeKey", 2001));
        }
        return id;
    }

    /** Answers an incoming call; the call then connects and talks. */
    public static int Mtc_CallAnswer(int callId, long cookie, boolean video) {
        JSONObject c = get(callId);
        if (c == null || c.optBoolean("outgoing") || c.optBoolean("talking")) {
            return Mtc.ZFAILED;
        }
        MtcServer.put(c, "video", video && c.optBoolean("video"));
        talk(callId);
        return Mtc.ZOK;
    }

    static void talk(int callId) {
        JSONObject c = get(callId);
        if (c != null) {
            MtcServer.put(c, "talking", true);
            MtcServer.answer(0, "MtcCallConnectingNotification", MtcServer.obj("MtcCallIdKey", callId));
            MtcServer.answer(0, "MtcCallTalkingNotification", MtcServer.obj("MtcCallIdKey", callId));
        }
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
        JSONObject c = get(callId);
        return c == null ? Mtc.ZOK : c.optInt("netSta", Mtc.ZOK);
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
