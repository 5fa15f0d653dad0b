// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import org.json.JSONObject;

import java.util.List;

/**
 * For tests only: the other parties. They exist, write, call and invite only when a test calls
 * these; the service then treats them as it treats the app's own requests.
 */
public final class MtcTestPeer {
    /** Signs up another user with a phone and a password; returns its uid. */
    public static String addUser(String phone, String password, String nickName) {
        synchronized (MtcServer.LOCK) {
            if (MtcServer.find(3, phone) != null) {
                throw new IllegalStateException("already signed up: " + phone);
            }
            JSONObject a = MtcServer.newAccount(phone, phone, password);
            MtcServer.put(MtcServer.sub(a, "props"), "Basic.NickName", nickName);
            MtcServer.save();
            return a.optString("uid");
        }
    }

    /** The code last sent by SMS or call to an account id, null if none is valid. */
    public static String authCode(String accountId) {
        synchronized (MtcServer.LOCK) {
            JSONObject c = MtcServer.sub(MtcServer.dir, "codes").optJSONObject(accountId);
            return c == null || c.optLong("expires") < System.currentTimeMillis() ? null : c.optString("code");
        }
    }

    private static List<String> receivers(JSONObject from, String to) {
        synchronized (MtcServer.LOCK) {
            List<String> uids = MtcIm.receivers(from, to);
            if (uids == null) {
                throw new IllegalArgumentException("no such receiver: " + to);
            }
            return uids;
        }
    }

    private static JSONObject user(String uid) {
        JSONObject a = MtcServer.account(uid);
        if (a == null) {
            throw new IllegalArgumentException("no such user: " + uid);
        }
        return a;
    }

    /** A text from a user to a user or group; returns the message id. */
    public static long sendText(String fromUid, String to, String text) {
        JSONObject from = user(fromUid);
        return MtcServer.deliver(from, MtcIm.label(from, to), receivers(from, to), "MtcImTextDidReceiveNotification",
                MtcServer.obj("MtcImTextKey", text));
    }

    /**
     * A call from a user. It rings when the callee is logged in here (returns the call id);
     * otherwise it is kept as missed (returns INVALIDID).
     */
    public static int call(String fromUid, String toUid, boolean video) {
        JSONObject from = user(fromUid);
        JSONObject to = user(toUid);
        int id = (int) MtcServer.next();
        JSONObject c = MtcServer.obj("peerUid", fromUid, "peerUri", MtcServer.uriOf(from), "peerName", MtcServer.nameOf(from),
                "video", video, "serverId", "S" + id);
        if (!toUid.equals(MtcServer.me) || MtcServer.state != 2) {
            synchronized (MtcServer.LOCK) {
                MtcServer.list(to, "missed").put(MtcServer.obj("MtcCallPeerNameKey", MtcServer.nameOf(from),
                        "MtcCallPeerUriKey", MtcServer.uriOf(from), "MtcCallPeerUidKey", fromUid,
                        "MtcCallTermReasonKey", "User Terminate:1000", "MtcCallServerIdKey", "S" + id,
                        "MtcUserDataKey", MtcServer.obj("call_type_key", video ? 3 : 1).toString(),
                        "MtcCallIsVideoKey", video, "MtcCallStartTimeKey", System.currentTimeMillis() / 1000));
                MtcServer.save();
            }
            return Mtc.INVALIDID;
        }
        synchronized (MtcCall.calls) {
            MtcCall.calls.put(id, c);
        }
        MtcServer.answer(0, "MtcCallIncomingNotification", MtcServer.obj("MtcCallIdKey", id));
        return id;
    }

    /** The callee of a call placed with MtcCall.Mtc_Call answers it. */
    public static void answer(int callId) {
        JSONObject c = MtcCall.get(callId);
        if (c != null && c.optBoolean("outgoing") && !c.optBoolean("talking")) {
            MtcCall.talk(callId);
        }
    }

    /** The peer hangs up, or declines a call that rings. */
    public static void hangUp(int callId) {
        if (MtcCall.get(callId) != null) {
            MtcCall.end(callId, 1000, "User Terminate", "MtcCallTermedNotification");
        }
    }

    /** The peer sends data on the call's stream under a name (a layer's message, such as a game's). */
    public static void sendStreamData(int callId, String name, String value) {
        if (MtcCall.get(callId) != null) {
            MtcServer.answer(0, "MtcCallStreamDataReceivedNotification", MtcServer.obj("MtcCallIdKey", callId,
                    "MtcCallDataNameKey", name, "MtcCallDataValueKey", value));
        }
    }

    /** The call's audio network state changes (-3 bad to 2 good): the SDK tells the app and reports it when asked. */
    public static void networkStatus(int callId, int status) {
        JSONObject c = MtcCall.get(callId);
        if (c != null) {
            MtcServer.put(c, "netSta", status);
            MtcServer.answer(0, "MtcCallNetworkStatusChangedNotification", MtcServer.obj("MtcCallIdKey", callId,
                    "MtcCallIsVideoKey", false, "MtcCallIsSendKey", false, "MtcCallNetworkStatusKey", status));
        }
    }

    /**
     * A user starts a meeting in a group (or, with a null group, with the logged-in user) and
     * invites through a "Meeting" message whose content is the app's meeting JSON.
     */
    public static void inviteToMeeting(String fromUid, String groupId, String content) {
        JSONObject from = user(fromUid);
        String to = groupId != null ? groupId : MtcServer.me;
        MtcConf.peer(groupId != null ? groupId : fromUid, fromUid, MtcServer.nameOf(from), true);
        MtcServer.deliver(from, MtcIm.label(from, to), receivers(from, to), "MtcImInfoDidReceiveNotification",
                MtcServer.obj("MtcImInfoTypeKey", "Meeting", "MtcImInfoContentKey", content));
    }

    /** A credit purchase of a user at a time (ms), which only a test records: the store here sells nothing. */
    public static void addPayment(String uid, long orderTime, double credit) {
        synchronized (MtcServer.LOCK) {
            JSONObject a = user(uid);
            double now = a.optDouble("credit", 0) + credit;
            MtcServer.put(a, "credit", now);
            MtcServer.list(a, "payments").put(MtcServer.obj("orderTime", orderTime, "credit", credit, "curCredit", now));
            MtcServer.save();
        }
    }

    /** A user joins (answers) or leaves a meeting room, named by group id or by the starter's uid. */
    public static void joinMeeting(String uid, String room, boolean join) {
        MtcConf.peer(room, uid, MtcServer.nameOf(user(uid)), join);
    }
}
