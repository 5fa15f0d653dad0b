// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Messages between accounts, stored by the service until the receiver takes them. */
public final class MtcIm {
    /**
     * The receivers of a message to a user (uid or URI) or to a group (its other members); null
     * when there is no such user or group.
     */
    static List<String> receivers(JSONObject from, String to) {
        List<String> uids = new ArrayList<>();
        if (MtcGroup.Mtc_GroupIsValidGroupId(to)) {
            JSONObject g = MtcServer.groups().optJSONObject(to);
            if (g == null || !MtcServer.sub(g, "members").has(from.optString("uid"))) {
                return null;
            }
            for (String rid : MtcServer.keys(MtcServer.sub(g, "members"))) {
                if (!rid.equals(from.optString("uid"))) {
                    uids.add(rid);
                }
            }
            return uids;
        }
        JSONObject a = MtcServer.findRef(to);
        if (a == null) {
            return null;
        }
        uids.add(a.optString("uid"));
        return uids;
    }

    /** The label a receiver files a message under: the group, or the sender. */
    static String label(JSONObject from, String to) {
        return MtcGroup.Mtc_GroupIsValidGroupId(to) ? to : from.optString("uid");
    }

    /** The sender's JSON (display name, imdn id, user data, attachments) goes out at the top level beside the body. */
    private static int send(long cookie, String op, String to, String name, JSONObject body, String senderJson) {
        JSONObject sent = MtcServer.parse(senderJson);
        for (String key : MtcServer.keys(sent == null ? new JSONObject() : sent)) {
            MtcServer.put(body, key, body.has(key) ? body.opt(key) : sent.opt(key));
        }
        JSONObject me = MtcServer.self();
        if (me == null || to == null) {
            return Mtc.ZFAILED;
        }
        List<String> uids;
        synchronized (MtcServer.LOCK) {
            uids = receivers(me, to);
        }
        if (uids == null) {
            MtcUtil.lastError = "no such receiver: " + to;
            MtcServer.answer(cookie, "MtcIm" + op + "DidFailNotification", MtcServer.obj("MtcImReasonKey", 2004));
            return Mtc.ZOK;
        }
        long id = MtcServer.deliver(me, label(me, to), uids, name, body);
        MtcServer.answer(cookie, "MtcIm" + op + "OkNotification", MtcServer.obj("MtcImMsgIdKey", id,
                "MtcImTimeKey", body.optLong("MtcImTimeKey")));
        return Mtc.ZOK;
    }

    public static int Mtc_ImSendText(long cookie, String toUid, String text, String userDataJson) {
        return send(cookie, "SendText", toUid, "MtcImTextDidReceiveNotification",
                MtcServer.obj("MtcImTextKey", text), userDataJson);
    }

    public static int Mtc_ImSendInfo(long cookie, String toUid, String infoType, String content, String userDataJson) {
        return send(cookie, "SendInfo", toUid, "MtcImInfoDidReceiveNotification",
                MtcServer.obj("MtcImInfoTypeKey", infoType, "MtcImInfoContentKey", content), userDataJson);
    }

    /** Hands over the messages stored for the logged-in account. */
    public static void Mtc_ImRefresh(long cookie, String arg) {
        MtcServer.fetchInbox();
    }

    /** Tells the sender, when it is the logged-in account, that its message arrived. */
    public static void Mtc_ImMarkRecv(long cookie, String peerUid, long msgId) {
        JSONObject me = MtcServer.self();
        if (me == null || peerUid == null) {
            return;
        }
        JSONObject peer;
        synchronized (MtcServer.LOCK) {
            peer = MtcServer.findRef(peerUid);
        }
        if (peer != null) {
            JSONObject body = MtcServer.obj("MtcImMsgIdKey", msgId);
            List<String> to = new ArrayList<>();
            to.add(peer.optString("uid"));
            MtcServer.deliver(me, me.optString("uid"), to, "MtcImMessageMarkReceivedNotification", body);
        }
    }

    /** The message being handled is done; nothing is held for it here. */
    public static void Mtc_ImNotifyEnd() {
    }
}
