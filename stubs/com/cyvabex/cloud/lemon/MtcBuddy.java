// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Relations of the logged-in account to other users, and what it may see of them. */
public final class MtcBuddy {
    private static void fail(long cookie, String op, int reason, String detail) {
        MtcUtil.lastError = detail;
        MtcServer.answer(cookie, "MtcBuddy" + op + "DidFailNotification",
                MtcServer.obj("MtcBuddyReasonKey", reason, "ReasonDetail", detail));
    }

    /** A registered user gets its uid; any other user URI stands as it is. */
    private static String rid(String ref) {
        JSONObject a = MtcServer.findRef(ref);
        if (a != null) {
            return a.optString("uid");
        }
        return MtcUser.Mtc_UserIsValidUri(ref) ? ref : null;
    }

    private static int change(long cookie, String op, int relationType, String ref, String displayName, String tagJson, boolean add) {
        JSONObject me = MtcServer.self();
        if (me == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            String rid = rid(ref);
            JSONObject relations = MtcServer.sub(me, "relations");
            if (rid == null) {
                fail(cookie, op, 2004, "no such user");
            } else if (add == relations.has(rid)) {
                fail(cookie, op, add ? 2007 : 2004, add ? "relation exists" : "no such relation");
            } else {
                MtcServer.put(relations, rid, MtcServer.obj("RelationType", relationType, "Rid", rid,
                        "DisplayName", displayName, "Tag", tagJson, "SortKey", displayName));
                MtcServer.sub(me, "removed").remove(rid);
                MtcServer.save();
                MtcServer.answer(cookie, "MtcBuddy" + op + "OkNotification", MtcServer.obj("Rid", rid));
            }
        }
        return Mtc.ZOK;
    }

    public static int Mtc_BuddyAddRelation(long cookie, int relationType, String uid, String displayName, String tagJson) {
        return change(cookie, "AddRelation", relationType, uid, displayName, tagJson, true);
    }

    public static int Mtc_BuddyUpdateRelation(long cookie, int relationType, String uid, String displayName, String tagJson) {
        return change(cookie, "UpdateRelation", relationType, uid, displayName, tagJson, false);
    }

    public static int Mtc_BuddyRemoveRelation(long cookie, String uid) {
        JSONObject me = MtcServer.self();
        if (me == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            String rid = rid(uid);
            if (rid == null || MtcServer.sub(me, "relations").remove(rid) == null) {
                fail(cookie, "RemoveRelation", 2004, "no such relation");
            } else {
                MtcServer.put(MtcServer.sub(me, "removed"), rid, MtcServer.next());
                MtcServer.save();
                MtcServer.answer(cookie, "MtcBuddyRemoveRelationOkNotification", MtcServer.obj("Rid", rid));
            }
        }
        return Mtc.ZOK;
    }

    /** json: {ListToAdd, ListToUpdate: [{UserUri, RelationType, DisplayName, Tag}], ListToRemove: [uri]}. */
    public static int Mtc_BuddySetRelations(long cookie, String json) {
        JSONObject me = MtcServer.self();
        JSONObject req = MtcServer.parse(json);
        if (me == null || req == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONObject relations = MtcServer.sub(me, "relations");
            for (String list : new String[]{"ListToAdd", "ListToUpdate"}) {
                JSONArray items = req.optJSONArray(list);
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject r = items.optJSONObject(i);
                    String rid = r == null ? null : rid(r.optString("UserUri"));
                    if (rid != null) {
                        MtcServer.put(relations, rid, MtcServer.obj("RelationType", r.optInt("RelationType"), "Rid", rid,
                                "DisplayName", r.optString("DisplayName"), "Tag", r.optString("Tag"), "SortKey", r.optString("DisplayName")));
                        MtcServer.sub(me, "removed").remove(rid);
                    }
                }
            }
            JSONArray remove = req.optJSONArray("ListToRemove");
            for (int i = 0; remove != null && i < remove.length(); i++) {
                String rid = rid(remove.optString(i));
                if (rid != null && relations.remove(rid) != null) {
                    MtcServer.put(MtcServer.sub(me, "removed"), rid, MtcServer.next());
                }
            }
            MtcServer.save();
        }
        MtcServer.answer(cookie, "MtcBuddySetRelationsOkNotification", null);
        return Mtc.ZOK;
    }

    /** All relations, and those removed after updateTime (a value of the directory's counter). */
    public static int Mtc_BuddyRefresh(long cookie, long updateTime) {
        JSONObject me = MtcServer.self();
        if (me == null) {
            return Mtc.ZFAILED;
        }
        JSONArray all = new JSONArray();
        JSONArray removed = new JSONArray();
        synchronized (MtcServer.LOCK) {
            JSONObject relations = MtcServer.sub(me, "relations");
            for (String rid : MtcServer.keys(relations)) {
                all.put(relations.optJSONObject(rid));
            }
            JSONObject gone = MtcServer.sub(me, "removed");
            for (String rid : MtcServer.keys(gone)) {
                if (gone.optLong(rid) > updateTime) {
                    removed.put(rid);
                }
            }
            MtcServer.answer(cookie, "MtcBuddyRefreshOkNotification", MtcServer.obj("RelationList", all,
                    "RemovedRelationList", removed, "UpdateTime", MtcServer.next()));
        }
        return Mtc.ZOK;
    }

    /** propNameOrJsonArray: one property name or a JSON array of names. */
    public static int Mtc_BuddyQueryProperty(long cookie, String uri, String propNameOrJsonArray) {
        if (MtcServer.self() == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONObject a = MtcServer.findRef(uri);
            if (a == null) {
                fail(cookie, "QueryProperty", 2004, "no such user");
                return Mtc.ZOK;
            }
            JSONArray names = MtcServer.parseArray(propNameOrJsonArray);
            if (names == null) {
                names = new JSONArray().put(propNameOrJsonArray);
            }
            JSONObject props = MtcServer.sub(a, "props");
            JSONObject values = new JSONObject();
            for (int i = 0; i < names.length(); i++) {
                String name = names.optString(i);
                if (props.has(name)) {
                    MtcServer.put(values, name, props.optString(name));
                }
            }
            MtcServer.answer(cookie, "MtcBuddyQueryPropertyOkNotification", MtcServer.obj("UserUri", uri,
                    "Rid", a.optString("uid"), "MtcBuddyPropertyKey", values,
                    "userName", MtcServer.nameOf(a), "propertyInfo", values));
        }
        return Mtc.ZOK;
    }

    /** [[uri, uid], ...] for the URIs of registered users. */
    public static int Mtc_BuddyQueryUserId(long cookie, String jsonArrayOfUris) {
        JSONArray uris = MtcServer.parseArray(jsonArrayOfUris);
        if (MtcServer.self() == null || uris == null) {
            return Mtc.ZFAILED;
        }
        JSONArray out = new JSONArray();
        synchronized (MtcServer.LOCK) {
            for (int i = 0; i < uris.length(); i++) {
                JSONObject a = MtcServer.findRef(uris.optString(i));
                if (a != null) {
                    out.put(new JSONArray().put(uris.optString(i)).put(a.optString("uid")));
                }
            }
        }
        MtcServer.answer(cookie, "MtcBuddyQueryUserIdOkNotification", out);
        return Mtc.ZOK;
    }

    private static JSONObject status(String uri, JSONObject a) {
        boolean online = a.optString("uid").equals(MtcServer.me) && MtcServer.state == 2;
        long last = MtcServer.sub(a, "status").optLong("T/LastOnline");
        return MtcServer.obj("UserUri", uri, "Status", online ? 3 : 2, "DriveStatus", 0, "T/LastOnline", last * 1000, "Date", last);
    }

    public static int Mtc_BuddyQueryUsersStatus(long cookie, String jsonArrayOfUris, String extra) {
        JSONArray uris = MtcServer.parseArray(jsonArrayOfUris);
        if (MtcServer.self() == null || uris == null) {
            return Mtc.ZFAILED;
        }
        JSONArray out = new JSONArray();
        synchronized (MtcServer.LOCK) {
            for (int i = 0; i < uris.length(); i++) {
                JSONObject a = MtcServer.findRef(uris.optString(i));
                if (a != null) {
                    out.put(status(uris.optString(i), a));
                }
            }
        }
        MtcServer.answer(cookie, "MtcBuddyQueryUsersStatusOkNotification", out);
        return Mtc.ZOK;
    }

    public static int Mtc_BuddyQueryLoginProperties(long cookie, String userUri) {
        if (MtcServer.self() == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONObject a = MtcServer.findRef(userUri);
            if (a == null || TextUtils.isEmpty(userUri)) {
                fail(cookie, "QueryLoginProperties", 2004, "no such user");
            } else {
                MtcServer.answer(cookie, "MtcBuddyQueryLoginPropertiesOkNotification", status(userUri, a));
            }
        }
        return Mtc.ZOK;
    }
}
