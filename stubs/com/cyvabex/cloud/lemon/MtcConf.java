// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Conference rooms, by name (a group id, or the uid of the user who started a one-to-one
 * meeting). A room: Uri, Number, Capacity, Password, Members {uid: name}, Candidates [uid].
 * The handle of the app's own membership is the room's "Handle". The media are not carried.
 */
public final class MtcConf {
    static final Map<String, JSONObject> rooms = new HashMap<>();

    static JSONObject room(String name) {
        synchronized (rooms) {
            JSONObject r = rooms.get(name);
            if (r == null) {
                r = MtcServer.obj("Name", name, "Uri", "conf:" + name, "Number", String.valueOf(MtcServer.next()),
                        "Members", new JSONObject(), "Candidates", new JSONArray(), "Handle", Mtc.INVALIDID);
                rooms.put(name, r);
            }
            return r;
        }
    }

    static JSONObject byHandle(int handle) {
        synchronized (rooms) {
            for (JSONObject r : rooms.values()) {
                if (handle != Mtc.INVALIDID && r.optInt("Handle") == handle) {
                    return r;
                }
            }
            return null;
        }
    }

    static JSONObject participant(String uid, String name) {
        return MtcServer.obj("MtcConfUserUriKey", uid, "MtcConfStateKey", 0, "MtcConfRoleKey", 0L, "MtcConfDisplayNameKey", name);
    }

    /** A member who is not the app joins or leaves; the app hears of it if it is in the room. */
    static void peer(String roomName, String uid, String name, boolean join) {
        JSONObject r = room(roomName);
        JSONObject info;
        synchronized (rooms) {
            if (join) {
                MtcServer.put(r.optJSONObject("Members"), uid, name);
            } else {
                r.optJSONObject("Members").remove(uid);
            }
            info = participant(uid, name);
            MtcServer.put(info, "MtcConfIdKey", r.optInt("Handle"));
            MtcServer.put(info, "MtcConfReasonKey", 2001);
        }
        if (r.optInt("Handle") != Mtc.INVALIDID) {
            MtcServer.answer(0, join ? "MtcConfJoinedNotification" : "MtcConfLeavedNotification", info);
        }
    }

    /** Returns the handle; the outcome is broadcast as MtcConfJoinOk or MtcConfJoinDidFail. */
    public static int Mtc_ConfJoinRoom(long cookie, String roomName, int arg2, String userUri, boolean arg4, String propsJson) {
        JSONObject me = MtcServer.self();
        if (me == null || roomName == null) {
            return Mtc.INVALIDID;
        }
        JSONObject props = MtcServer.parse(propsJson);
        props = props == null ? new JSONObject() : props;
        int handle = (int) MtcServer.next();
        JSONObject r = room(roomName);
        synchronized (rooms) {
            JSONObject members = r.optJSONObject("Members");
            // The first one in sets the room's password and capacity.
            if (members.length() == 0) {
                MtcServer.put(r, "Password", props.optString("MtcConfPasswordKey"));
                MtcServer.put(r, "Capacity", props.optInt("MtcConfCapacityKey"));
            }
            int capacity = r.optInt("Capacity");
            String password = r.optString("Password");
            if (!password.isEmpty() && !password.equals(props.optString("MtcConfPasswordKey"))) {
                MtcServer.answer(cookie, "MtcConfJoinDidFailNotification", MtcServer.obj("MtcConfReasonKey", 2103));
                return handle;
            }
            if (capacity > 0 && members.length() >= capacity) {
                MtcServer.answer(cookie, "MtcConfJoinDidFailNotification", MtcServer.obj("MtcConfReasonKey", 2106,
                        "MtcConfDetailReasonKey", "CapacityFull"));
                return handle;
            }
            JSONArray list = new JSONArray();
            for (String uid : MtcServer.keys(members)) {
                list.put(participant(uid, members.optString(uid)));
            }
            MtcServer.put(members, MtcServer.me, MtcServer.nameOf(me));
            MtcServer.put(r, "Handle", handle);
            MtcServer.answer(cookie, "MtcConfJoinOkNotification", MtcServer.obj("MtcConfIdKey", handle,
                    "MtcConfTitleKey", roomName, "MtcConfScreenUserKey", "", "MtcConfDataKey", "",
                    "MtcConfPartpLstKey", list, "MtcConfNumberKey", r.optString("Number")));
        }
        return handle;
    }

    public static int Mtc_ConfLeave(int handle) {
        JSONObject r = byHandle(handle);
        if (r == null) {
            return Mtc.ZFAILED;
        }
        synchronized (rooms) {
            r.optJSONObject("Members").remove(MtcServer.me);
            MtcServer.put(r, "Handle", Mtc.INVALIDID);
            if (r.optJSONObject("Members").length() == 0) {
                rooms.remove(r.optString("Name"));
            }
        }
        MtcServer.answer(0, "MtcConfDidLeaveNotification", MtcServer.obj("MtcConfIdKey", handle, "MtcConfReasonKey", 2001));
        return Mtc.ZOK;
    }

    /** The room of a group (cookie is the third argument here). */
    public static int Mtc_ConfQueryRoom(int arg0, String groupId, long cookie) {
        if (MtcServer.self() == null) {
            return Mtc.ZFAILED;
        }
        JSONObject r;
        synchronized (rooms) {
            r = rooms.get(groupId);
            if (r == null || r.optJSONObject("Members").length() == 0) {
                MtcServer.answer(cookie, "MtcConfQueryDidFailNotification", MtcServer.obj("MtcConfReasonKey", 2103));
                return Mtc.ZOK;
            }
            JSONArray members = new JSONArray();
            for (String uid : MtcServer.keys(r.optJSONObject("Members"))) {
                members.put(uid);
            }
            JSONArray candidates = new JSONArray();
            JSONArray cand = r.optJSONArray("Candidates");
            for (int i = 0; i < cand.length(); i++) {
                candidates.put(MtcServer.obj("MtcConfUserUriKey", cand.optString(i)));
            }
            MtcServer.answer(cookie, "MtcConfQueryOkNotification", MtcServer.obj("MtcConfUriKey", r.optString("Uri"),
                    "MtcConfMemberListKey", members, "MtcConfCandLstKey", candidates));
        }
        return Mtc.ZOK;
    }

    /** json: {MtcConfPartpLstKey: [{MtcConfUserUriKey, MtcConfStateKey}]}. */
    public static int Mtc_ConfImportCandidate(int handle, String json) {
        JSONObject r = byHandle(handle);
        JSONObject req = MtcServer.parse(json);
        if (r == null || req == null) {
            return Mtc.ZFAILED;
        }
        JSONArray list = req.optJSONArray("MtcConfPartpLstKey");
        JSONArray out = new JSONArray();
        synchronized (rooms) {
            for (int i = 0; list != null && i < list.length(); i++) {
                String uid = list.optJSONObject(i).optString("MtcConfUserUriKey");
                r.optJSONArray("Candidates").put(uid);
                out.put(MtcServer.obj("MtcConfUserUriKey", uid));
            }
        }
        MtcServer.answer(0, "MtcConfCandidateUpdateNotification", MtcServer.obj("MtcConfIdKey", handle, "MtcConfCandLstKey", out));
        return Mtc.ZOK;
    }

    public static int Mtc_ConfCandidateReject(String confUri, int arg, String uid) {
        synchronized (rooms) {
            for (JSONObject r : rooms.values()) {
                if (r.optString("Uri").equals(confUri)) {
                    JSONArray cand = r.optJSONArray("Candidates");
                    for (int i = cand.length() - 1; i >= 0; i--) {
                        if (cand.optString(i).equals(uid)) {
                            cand.remove(i);
                        }
                    }
                    return Mtc.ZOK;
                }
            }
        }
        return Mtc.ZFAILED;
    }

    public static int Mtc_ConfCommand(int handle, String cmd, String json) {
        return byHandle(handle) == null ? Mtc.ZFAILED : Mtc.ZOK;
    }

    /** "ScreenURI" and "DeliveryURI": the room's screen share and delivery parties. */
    public static String Mtc_ConfGetProp(int handle, String name) {
        JSONObject r = byHandle(handle);
        return r == null ? null : r.optString("Uri") + "#" + name;
    }

    public static String Mtc_ConfGetStatistics(int handle, String group, String filter) {
        JSONObject r = byHandle(handle);
        return r == null ? null : MtcServer.obj(group, MtcServer.obj("Members", r.optJSONObject("Members").length())).toString();
    }

    public static int Mtc_ConfSetSpkMute(int handle, boolean mute) {
        return byHandle(handle) == null ? Mtc.ZFAILED : Mtc.ZOK;
    }

    public static int Mtc_ConfSetVideoCapture(int handle, String captureName) {
        return byHandle(handle) == null ? Mtc.ZFAILED : Mtc.ZOK;
    }

    public static int Mtc_ConfStartSend(int handle, int streamType) {
        return byHandle(handle) == null ? Mtc.ZFAILED : Mtc.ZOK;
    }

    public static int Mtc_ConfStopSend(int handle, int streamType) {
        return byHandle(handle) == null ? Mtc.ZFAILED : Mtc.ZOK;
    }

    public static String Mtc_GetJsmVersion() {
        return MtcVer.VERSION;
    }
}
