// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

/** The account of the opened profile. */
public final class MtcUeDb {
    public static String Mtc_UeDbGetPassword() { return MtcDb.get("Ue.Password"); }
    public static void Mtc_UeDbSetPassword(String v) { MtcDb.set("Ue.Password", v); }
    public static String Mtc_UeDbGetUserName() { return MtcDb.get("Ue.UserName"); }
    public static void Mtc_UeDbSetUserName(String v) { MtcDb.set("Ue.UserName", v); }
    public static String Mtc_UeDbGetPhone() { return MtcDb.get("Ue.Phone"); }
    public static void Mtc_UeDbSetPhone(String v) { MtcDb.set("Ue.Phone", v); }
    public static String Mtc_UeDbGetFacebook() { return MtcDb.get("Ue.Facebook"); }
    public static void Mtc_UeDbSetFacebook(String v) { MtcDb.set("Ue.Facebook", v); }
    public static String Mtc_UeDbGetEmail() { return MtcDb.get("Ue.Email"); }
    public static void Mtc_UeDbSetEmail(String v) { MtcDb.set("Ue.Email", v); }
    public static String Mtc_UeDbGetUid() { return MtcDb.get("Ue.Uid"); }
    public static void Mtc_UeDbSetUid(String v) { MtcDb.set("Ue.Uid", v); }
    public static void Mtc_UeDbSetAppKey(String v) { MtcDb.set("Ue.AppKey", v); }
    public static void Mtc_UeDbSetNetwork(String v) { MtcDb.set("Ue.Network", v); }
    public static void Mtc_UeDbSetEntry(String v) { MtcDb.set("Ue.Entry", v); }
    public static void Mtc_UeDbSetAuthCountryCode(String v) { MtcDb.set("Ue.AuthCountryCode", v); }

    /** 1 user name, 2 email, 3 phone, 5 Facebook; 0 when unset. */
    public static int Mtc_UeDbGetIdType() {
        return MtcDb.getInt("Ue.IdType", 0);
    }

    public static void Mtc_UeDbSetIdType(int t) {
        MtcDb.set("Ue.IdType", t);
    }

    /** The id type's name, e.g. "phone". */
    public static String Mtc_UeDbGetIdTypeX() {
        return MtcUser.typeName(Mtc_UeDbGetIdType());
    }

    /** The id the account logs in with: the Facebook id, the email, a phone account's phone or the user name. */
    public static String Mtc_UeDbGetId() {
        switch (Mtc_UeDbGetIdType()) {
            case 5:
                return Mtc_UeDbGetFacebook();
            case 2:
                return Mtc_UeDbGetEmail();
            case 3:
                if (!android.text.TextUtils.isEmpty(Mtc_UeDbGetPhone())) {
                    return Mtc_UeDbGetPhone();
                }
            default:
                return Mtc_UeDbGetUserName();
        }
    }

    /** The URI of that id. */
    public static String Mtc_UeDbGetAccountId() {
        return MtcUser.Mtc_UserFormUri(Mtc_UeDbGetIdType(), Mtc_UeDbGetId());
    }
}
