// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Groups: id G and ten digits, properties, and members keyed by uid (or by URI for users who
 * have not signed up). The creator is the owner, relation type 257.
 */
public final class MtcGroup {
    private static final Pattern GROUP_ID = Pattern.compile("G\\d{10}");

    public static boolean Mtc_GroupIsValidGroupId(String id) {
        return id != null && GROUP_ID.matcher(id).matches();
    }

    private static String rid(String ref) {
        JSONObject a = MtcServer.findRef(ref);
        return a != null ? a.optString("uid") : MtcUser.Mtc_UserIsValidUri(ref) ? ref : null;
    }

    /** The group when the logged-in account is a member of it, else null. */
    private static JSONObject joined(String groupId) {
        JSONObject g = groupId == null ? null : MtcServer.groups().optJSONObject(groupId);
        return g != null && MtcServer.me != null && MtcServer.sub(g, "members").has(MtcServer.me) ? g : null;
    }

    private static void touch(JSONObject g) {
        MtcServer.put(g, "UpdateTime", MtcServer.next());
        MtcServer.put(g, "Version", g.optInt("Version") + 1);
        MtcServer.save();
    }

    private static void addMembers(JSONObject g, JSONArray list) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject r = list.optJSONObject(i);
            String rid = r == null ? null : rid(r.optString("UserUri"));
            if (rid != null) {
                MtcServer.put(MtcServer.sub(g, "members"), rid, MtcServer.obj("RelationType", r.optInt("RelationType"),
                        "RidType", 1, "Rid", rid, "DisplayName", r.optString("DisplayName"), "Tag", r.optString("Tag")));
            }
        }
    }

    private static void answer(long cookie, String op, boolean ok, JSONObject info) {
        MtcServer.answer(cookie, "MtcGroup" + op + (ok ? "OkNotification" : "DidFailNotification"), info);
    }

    private static JSONObject gone(String groupId) {
        return MtcServer.obj("RidType", 2, "Rid", groupId, "ReasonCode", 2004);
    }

    /** relationsJsonArray: [{UserUri, RelationType, DisplayName}]. */
    public static int Mtc_GroupCreate(long cookie, int type, String name, String permissionsJson, String relationsJsonArray) {
        JSONObject me = MtcServer.self();
        if (me == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            String id = MtcServer.newId("G");
            JSONObject props = MtcServer.parse(permissionsJson);
            props = props == null ? new JSONObject() : props;
            MtcServer.put(props, "Name", name);
            MtcServer.put(props, "Type", type);
            MtcServer.put(props, "Linked", false);
            MtcServer.put(props, "UpdateMethod", 0);
            JSONObject g = MtcServer.obj("Rid", id, "Properties", props, "BaseTime", MtcServer.next());
            addMembers(g, MtcServer.parseArray(relationsJsonArray));
            MtcServer.put(MtcServer.sub(g, "members"), MtcServer.me, MtcServer.obj("RelationType", 257, "RidType", 1,
                    "Rid", MtcServer.me, "DisplayName", MtcServer.nameOf(me), "Tag", ""));
            MtcServer.put(MtcServer.groups(), id, g);
            touch(g);
            answer(cookie, "Create", true, MtcServer.obj("RidType", 2, "Rid", id, "Properties", props,
                    "UpdateTime", g.optLong("UpdateTime"), "BaseTime", g.optLong("BaseTime")));
        }
        return Mtc.ZOK;
    }

    /** A null id lists the account's groups; a group id lists its members. Always a full list. */
    public static int Mtc_GroupRefresh(long cookie, String groupIdOrNull, long since) {
        if (MtcServer.self() == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONArray list = new JSONArray();
            JSONObject info = MtcServer.obj("IsPartialUpdate", false, "RelationList", list, "RemovedRelationList", new JSONArray());
            if (groupIdOrNull == null) {
                JSONObject groups = MtcServer.groups();
                long time = 0;
                for (String id : MtcServer.keys(groups)) {
                    JSONObject g = joined(id);
                    if (g != null) {
                        list.put(MtcServer.obj("RelationType", g.optInt("Version"), "RidType", 2, "Rid", id,
                                "DisplayName", g.optJSONObject("Properties").optString("Name"), "Tag", ""));
                        time = Math.max(time, g.optLong("UpdateTime"));
                    }
                }
                MtcServer.put(info, "RidType", 1);
                MtcServer.put(info, "Rid", MtcServer.me);
                MtcServer.put(info, "UpdateTime", Math.max(time, since));
                MtcServer.put(info, "BaseTime", 0);
            } else {
                JSONObject g = joined(groupIdOrNull);
                if (g == null) {
                    answer(cookie, "Refresh", false, gone(groupIdOrNull));
                    return Mtc.ZOK;
                }
                JSONObject members = MtcServer.sub(g, "members");
                for (String rid : MtcServer.keys(members)) {
                    list.put(members.optJSONObject(rid));
                }
                MtcServer.put(info, "RidType", 2);
                MtcServer.put(info, "Rid", groupIdOrNull);
                MtcServer.put(info, "UpdateTime", g.optLong("UpdateTime"));
                MtcServer.put(info, "BaseTime", g.optLong("BaseTime"));
            }
            answer(cookie, "Refresh", true, info);
        }
        return Mtc.ZOK;
    }

    public static int Mtc_GroupGetProperties(long cookie, String groupId) {
        if (MtcServer.self() == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONObject g = joined(groupId);
            answer(cookie, "GetProperties", g != null, g == null ? gone(groupId)
                    : MtcServer.obj("RidType", 2, "Rid", groupId, "Properties", g.optJSONObject("Properties")));
        }
        return Mtc.ZOK;
    }

    /** Only the owner may remove a group. */
    public static int Mtc_GroupRemove(long cookie, String groupId) {
        if (MtcServer.self() == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONObject g = joined(groupId);
            boolean owner = g != null && MtcServer.sub(g, "members").optJSONObject(MtcServer.me).optInt("RelationType") == 257;
            if (owner) {
                MtcServer.groups().remove(groupId);
                MtcServer.save();
            }
            answer(cookie, "Remove", owner, owner ? null : gone(groupId));
        }
        return Mtc.ZOK;
    }

    public static int Mtc_GroupSetProperties(long cookie, String groupId, String json) {
        JSONObject changes = MtcServer.parse(json);
        if (MtcServer.self() == null || changes == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONObject g = joined(groupId);
            if (g != null) {
                for (String key : MtcServer.keys(changes)) {
                    MtcServer.put(g.optJSONObject("Properties"), key, changes.opt(key));
                }
                touch(g);
            }
            answer(cookie, "SetProperties", g != null, g == null ? gone(groupId) : null);
        }
        return Mtc.ZOK;
    }

    /** json: {ListToAdd, ListToUpdate: [{UserUri, RelationType, DisplayName}], ListToRemove: [uri]}. */
    public static int Mtc_GroupSetRelations(long cookie, String groupId, String json) {
        JSONObject req = MtcServer.parse(json);
        if (MtcServer.self() == null || req == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONObject g = joined(groupId);
            if (g != null) {
                addMembers(g, req.optJSONArray("ListToAdd"));
                addMembers(g, req.optJSONArray("ListToUpdate"));
                JSONArray remove = req.optJSONArray("ListToRemove");
                for (int i = 0; remove != null && i < remove.length(); i++) {
                    String rid = rid(remove.optString(i));
                    if (rid != null) {
                        MtcServer.sub(g, "members").remove(rid);
                    }
                }
                touch(g);
            }
            answer(cookie, "SetRelations", g != null, g == null ? gone(groupId) : null);
        }
        return Mtc.ZOK;
    }

    public static int Mtc_GroupUpdateRelation(long cookie, String groupId, int relationType, String uid, String displayName, String tag) {
        if (MtcServer.self() == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONObject g = joined(groupId);
            String rid = rid(uid);
            boolean ok = g != null && rid != null && MtcServer.sub(g, "members").has(rid);
            if (ok) {
                MtcServer.put(MtcServer.sub(g, "members"), rid, MtcServer.obj("RelationType", relationType, "RidType", 1,
                        "Rid", rid, "DisplayName", displayName, "Tag", tag));
                touch(g);
            }
            answer(cookie, "UpdateRelation", ok, ok ? null : gone(groupId));
        }
        return Mtc.ZOK;
    }

    /** Changes the logged-in account's own name and tag in the group. */
    public static int Mtc_GroupUpdateIndividualRelation(long cookie, String groupId, String displayName, String tag) {
        if (MtcServer.self() == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONObject g = joined(groupId);
            if (g != null) {
                JSONObject self = MtcServer.sub(g, "members").optJSONObject(MtcServer.me);
                if (!TextUtils.isEmpty(displayName)) {
                    MtcServer.put(self, "DisplayName", displayName);
                }
                MtcServer.put(self, "Tag", tag);
                touch(g);
            }
            answer(cookie, "UpdateIndividualRelation", g != null, g == null ? gone(groupId) : null);
        }
        return Mtc.ZOK;
    }
}
