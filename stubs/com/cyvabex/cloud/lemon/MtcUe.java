// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Account requests; each is answered by an Ok or a DidFail notification. */
public final class MtcUe {
    /** Reasons in MtcUeReasonKey: 1 the id is taken, 2 wrong code, 3 no valid code, 6 refused. */
    private static void fail(long cookie, String op, int reason) {
        MtcUtil.lastError = op + " failed: " + reason;
        MtcServer.answer(cookie, "MtcUe" + op + "DidFailNotification", MtcServer.obj("MtcUeReasonKey", reason));
    }

    private static void ok(long cookie, String op, Object info) {
        MtcServer.answer(cookie, "MtcUe" + op + "OkNotification", info);
    }

    private static boolean offline() {
        return MtcServer.state < -1;
    }

    private static boolean isPhone(String id) {
        return id != null && id.matches("\\+?\\d{5,16}");
    }

    public static String Mtc_UeGetUid() {
        return MtcServer.me;
    }

    /** MtcUeReasonKey 0 when the account exists, 1 when the id is free. */
    public static int Mtc_UeQueryAccount(long cookie, int idType, String accountId) {
        if (offline()) {
            return Mtc.ZFAILED;
        }
        if (TextUtils.isEmpty(accountId)) {
            fail(cookie, "QueryAccount", 6);
        } else {
            synchronized (MtcServer.LOCK) {
                ok(cookie, "QueryAccount", MtcServer.obj("MtcUeReasonKey", MtcServer.find(idType, accountId) != null ? 0 : 1));
            }
        }
        return Mtc.ZOK;
    }

    public static int Mtc_UeCreate(long cookie, String accountId, String password) {
        if (offline()) {
            return Mtc.ZFAILED;
        }
        create(cookie, accountId, password);
        return Mtc.ZOK;
    }

    public static int Mtc_UeCreateWithAuthCode(long cookie, String authCode, int idType, String accountId, String password) {
        if (offline()) {
            return Mtc.ZFAILED;
        }
        int r = MtcServer.checkCode(accountId, authCode);
        if (r != 0) {
            fail(cookie, "Create", r);
        } else {
            create(cookie, accountId, password);
        }
        return Mtc.ZOK;
    }

    private static void create(long cookie, String accountId, String password) {
        synchronized (MtcServer.LOCK) {
            if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(password)) {
                fail(cookie, "Create", 6);
            } else if (MtcServer.find(3, accountId) != null) {
                fail(cookie, "Create", 1);
            } else {
                MtcServer.newAccount(accountId, isPhone(accountId) ? accountId : null, password);
                ok(cookie, "Create", null);
            }
        }
    }

    /** A valid code brings the account's password into the profile. */
    public static int Mtc_UeFetchPassword(long cookie, String authCode, int idType, String accountId) {
        if (offline()) {
            return Mtc.ZFAILED;
        }
        int r = MtcServer.checkCode(accountId, authCode);
        JSONObject a;
        synchronized (MtcServer.LOCK) {
            a = MtcServer.find(idType, accountId);
        }
        if (r != 0 || a == null) {
            fail(cookie, "FetchPassword", a == null ? 6 : r);
        } else {
            MtcDb.set("Ue.Password", a.optString("password"));
            ok(cookie, "FetchPassword", null);
        }
        return Mtc.ZOK;
    }

    /** The code goes out by SMS or call, which a test reads through MtcTestPeer.authCode. */
    public static int Mtc_UeRequestAuthCode(int arg0, long cookie, int idType, String accountId, int expire, int purpose, String by, String hintFormat) {
        if (offline() || TextUtils.isEmpty(accountId)) {
            return Mtc.ZFAILED;
        }
        MtcServer.newCode(accountId, expire);
        ok(cookie, "RequestAuthCode", null);
        return Mtc.ZOK;
    }

    /** The code is handed to the client itself, in MtcUeAuthCodeKey. */
    public static int Mtc_UeRequestClientAuthCode(int type, long cookie, int idType, String accountId, int expire) {
        if (offline() || TextUtils.isEmpty(accountId)) {
            return Mtc.ZFAILED;
        }
        ok(cookie, "RequestClientAuthCode", MtcServer.obj("MtcUeAuthCodeKey", MtcServer.newCode(accountId, expire)));
        return Mtc.ZOK;
    }

    /** Binds a verified phone to the logged-in account. */
    public static int Mtc_UeBindRelationship(long cookie, String authCode, int idType, String accountId) {
        if (MtcServer.self() == null) {
            return Mtc.ZFAILED;
        }
        int r = MtcServer.checkCode(accountId, authCode);
        synchronized (MtcServer.LOCK) {
            JSONObject other = MtcServer.find(idType, accountId);
            if (r != 0) {
                fail(cookie, "BindRelationship", r);
            } else if (other != null && other != MtcServer.self()) {
                fail(cookie, "BindRelationship", 1);
            } else {
                MtcServer.put(MtcServer.self(), "phone", accountId);
                MtcServer.save();
                ok(cookie, "BindRelationship", null);
            }
        }
        return Mtc.ZOK;
    }

    public static int Mtc_UeChangePassword(long cookie, String oldPwd, String newPwd) {
        JSONObject a = MtcServer.self();
        if (a == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            if (!a.optString("password").equals(oldPwd) || TextUtils.isEmpty(newPwd)) {
                fail(cookie, "ChangePassword", 57603);
            } else {
                MtcServer.put(a, "password", newPwd);
                MtcServer.save();
                ok(cookie, "ChangePassword", null);
            }
        }
        return Mtc.ZOK;
    }

    public static int Mtc_UeResetUserName(long cookie, String newUserName) {
        JSONObject a = MtcServer.self();
        if (a == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONObject other = MtcServer.find(1, newUserName);
            if (TextUtils.isEmpty(newUserName) || (other != null && other != a)) {
                fail(cookie, "ResetUsername", TextUtils.isEmpty(newUserName) ? 6 : 1);
            } else {
                MtcServer.put(a, "username", newUserName);
                MtcServer.save();
                ok(cookie, "ResetUsername", null);
            }
        }
        return Mtc.ZOK;
    }

    /** The ids the logged-in account can be found by. */
    public static int Mtc_UeGetAllRelations(long cookie) {
        JSONObject a = MtcServer.self();
        if (a == null) {
            return Mtc.ZFAILED;
        }
        JSONArray ids = new JSONArray();
        synchronized (MtcServer.LOCK) {
            for (String type : new String[]{"phone", "username", "facebook", "email"}) {
                if (!TextUtils.isEmpty(a.optString(type))) {
                    ids.put(MtcServer.obj("MtcUeIdTypeKey", type, "MtcUeIdKey", a.optString(type)));
                }
            }
        }
        MtcServer.answer(cookie, "MtcUeGetAllRelationsOkNotifcation", ids);
        return Mtc.ZOK;
    }

    /** The named properties that are set, or all of them for an empty list. */
    public static int Mtc_UeGetProperties(long cookie, String namesJsonArray) {
        JSONObject a = MtcServer.self();
        if (a == null) {
            return Mtc.ZFAILED;
        }
        JSONArray names = MtcServer.parseArray(namesJsonArray);
        JSONArray out = new JSONArray();
        synchronized (MtcServer.LOCK) {
            JSONObject props = MtcServer.sub(a, "props");
            for (String name : MtcServer.keys(props)) {
                boolean wanted = names == null || names.length() == 0;
                for (int i = 0; !wanted && i < names.length(); i++) {
                    wanted = name.equals(names.optString(i));
                }
                if (wanted) {
                    out.put(MtcServer.obj("MtcUePropertyNameKey", name, "MtcUePropertyValueKey", props.optString(name)));
                }
            }
        }
        ok(cookie, "GetProperties", out);
        return Mtc.ZOK;
    }

    public static int Mtc_UeSetProperties(long cookie, String jsonArray) {
        JSONObject a = MtcServer.self();
        JSONArray list = MtcServer.parseArray(jsonArray);
        if (a == null || list == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.optJSONObject(i);
                if (p != null) {
                    MtcServer.put(MtcServer.sub(a, "props"), p.optString("MtcUePropertyNameKey"), p.optString("MtcUePropertyValueKey"));
                }
            }
            MtcServer.save();
        }
        ok(cookie, "SetProperties", null);
        return Mtc.ZOK;
    }

    public static int Mtc_UeSetProperty(long cookie, String name, String value) {
        JSONObject a = MtcServer.self();
        if (a == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            MtcServer.put(MtcServer.sub(a, "props"), name, value);
            MtcServer.save();
        }
        ok(cookie, "SetProperty", null);
        return Mtc.ZOK;
    }

    /** An empty value stamps the current time, in seconds. */
    public static int Mtc_UeSetStatus(long cookie, String key, String value) {
        JSONObject a = MtcServer.self();
        if (a == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            MtcServer.put(MtcServer.sub(a, "status"), key, TextUtils.isEmpty(value) ? String.valueOf(System.currentTimeMillis() / 1000) : value);
            MtcServer.save();
        }
        ok(cookie, "SetStatus", null);
        return Mtc.ZOK;
    }
}
