// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import org.json.JSONObject;

public final class MtcCli {
    private static String devId;

    /** (Re)starts the SDK on a profile directory: no profile is open and nobody is logged in. */
    public static int Mtc_CliInit(String profileDir, String unused) {
        if (MtcDb.init(profileDir) != Mtc.ZOK) {
            return Mtc.ZFAILED;
        }
        MtcDb.close();
        MtcServer.load(MtcDb.root);
        MtcServer.me = null;
        MtcServer.state = -2;
        synchronized (MtcCall.calls) {
            MtcCall.calls.clear();
        }
        synchronized (MtcConf.rooms) {
            MtcConf.rooms.clear();
        }
        return Mtc.ZOK;
    }

    public static int Mtc_CliSetJavaNotify(String slashClassName, String staticMethod) {
        return MtcServer.setNotify(slashClassName, staticMethod);
    }

    public static int Mtc_CliOpen(String profileUser) {
        if (MtcServer.state == -3 || MtcDb.open(profileUser) != Mtc.ZOK) {
            return Mtc.ZFAILED;
        }
        MtcServer.state = Math.max(MtcServer.state, -1);
        return Mtc.ZOK;
    }

    public static void Mtc_CliClose() {
        if (MtcServer.state == -3) {
            return;
        }
        MtcServer.me = null;
        MtcServer.state = -2;
        MtcDb.close();
    }

    public static String Mtc_CliGetDevId() {
        return MtcDb.deviceId();
    }

    public static void Mtc_CliApplyDevId(String id) {
        devId = id;
    }

    public static void Mtc_CliSetDevInfo(String key, String value) {
        MtcDb.set("Cli.DevInfo." + key, value);
    }

    public static void Mtc_CliSetPushParm(String json) {
        MtcDb.set("Cli.PushParm", json);
    }

    public static int Mtc_CliGetState() {
        return MtcServer.state;
    }

    public static int Mtc_CliStart() {
        if (MtcServer.state < -1) {
            return Mtc.ZFAILED;
        }
        MtcServer.state = Math.max(MtcServer.state, 0);
        return Mtc.ZOK;
    }

    public static void Mtc_CliStop() {
        if (MtcServer.state >= 0) {
            MtcServer.me = null;
            MtcServer.state = -1;
        }
    }

    /** Refused while the network is lost; checks the profile's account and password against the directory; the outcome is broadcast, and on success the profile keeps the account's uid. */
    public static int Mtc_CliLogin(int lgiType, String localIp) {
        if (MtcServer.state < 0 || MtcDb.getInt("Cli.Network", 0) == -2) {
            return Mtc.ZFAILED;
        }
        MtcServer.state = 1;
        int idType = MtcDb.getInt("Ue.IdType", 0);
        String id = idType == 5 ? MtcDb.get("Ue.Facebook") : idType == 2 ? MtcDb.get("Ue.Email") : MtcDb.get("Ue.UserName");
        String password = MtcDb.get("Ue.Password", "");
        final JSONObject account;
        synchronized (MtcServer.LOCK) {
            account = MtcServer.find(idType, id);
        }
        final int status = account == null ? 57604 : password.equals(account.optString("password")) ? 0 : 57603;
        MtcServer.post(new Runnable() {
            @Override public void run() {
                if (MtcServer.state != 1) {
                    return;
                }
                if (status != 0) {
                    MtcServer.state = 0;
                    MtcUtil.lastError = status == 57604 ? "account not found" : "wrong password";
                    MtcServer.notifyNow("MtcCliServerLoginDidFailNotification", 0, MtcServer.obj(
                            "MtcCliStatusCodeKey", status, "MtcCliReasonKey", MtcUtil.lastError).toString());
                    return;
                }
                MtcServer.me = account.optString("uid");
                MtcDb.set("Ue.Uid", MtcServer.me);
                MtcServer.state = 2;
                synchronized (MtcServer.LOCK) {
                    MtcServer.put(account, "device", devId);
                    MtcServer.save();
                }
                MtcServer.notifyNow("MtcCliServerLoginOkNotification", 0, "{}");
                if (MtcDb.getBool("Im.AutoRecv", false)) {
                    MtcServer.fetchInbox();
                }
            }
        });
        return Mtc.ZOK;
    }

    /** ZFAILED when nobody is logged in: the logout is then complete at once. */
    public static int Mtc_CliLogout() {
        if (MtcServer.state < 1) {
            return Mtc.ZFAILED;
        }
        MtcServer.post(new Runnable() {
            @Override public void run() {
                MtcServer.me = null;
                MtcServer.state = 0;
                MtcServer.notifyNow("MtcCliServerDidLogoutNotification", 0, "{}");
            }
        });
        return Mtc.ZOK;
    }

    public static void Mtc_CliRefresh() {
        MtcServer.fetchInbox();
    }

    /** A lost network (-2) ends the session as the server's keep-alive would: passively, with a broadcast. */
    public static void Mtc_CliNetworkChanged(int netType) {
        MtcDb.set("Cli.Network", netType);
        if (netType == -2 && MtcServer.state == 2) {
            MtcServer.me = null;
            MtcServer.state = 0;
            MtcServer.answer(0, "MtcCliServerLogoutedNotification", MtcServer.obj("MtcCliStatusCodeKey", 1, "MtcCliReasonKey", "ReasonKeepAlive"));
        }
    }

    public static void Mtc_CliWakeup(boolean foreground) {
        MtcDb.set("Cli.Foreground", foreground);
    }
}
