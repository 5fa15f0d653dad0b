/*
 * Static helpers that read the signed-in user's ids from the MtcUeDb and MtcUe native layers.
 * getUid and getAccountId turn an UnsatisfiedLinkError into an empty string instead of throwing.
 */
package com.zenrimex.cyvabex;

import android.text.TextUtils;

import com.zenrimex.cyvabex.account.ProfileManager;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;

public final class UserIdHelper {

    public static String getUid() {
        String uid;
        try {
            uid = MtcUeDb.Mtc_UeDbGetUid();
            // The stored uid is preferred, and MtcUe is asked only when it is null or empty.
            if (TextUtils.isEmpty(uid)) {
                uid = MtcUe.Mtc_UeGetUid();
            }
        } catch (UnsatisfiedLinkError e)  {
            uid = "";
        }
        return uid;
    }

    public static String getPhoneUri() {
        return MtcUser.Mtc_UserFormUriX("phone", MtcUeDb.Mtc_UeDbGetUserName());
    }

    /**
     * @return 用户account_id, JNI方法发生错误则返回空字符串
     */
    public static String getAccountId() {
        String accountId = "";
        try {
            accountId = MtcUeDb.Mtc_UeDbGetAccountId();
        } catch (UnsatisfiedLinkError ignore) {
        }
        return accountId;
    }

    public static String getLoginName() {
        String loginName = ProfileManager.getInstance().getNickName();
        // Only id type 3 falls back to the stored username when the nickname is empty. A null
        // result becomes an empty string below.
        if (TextUtils.isEmpty(loginName) && MtcUeDb.Mtc_UeDbGetIdType() == 3) {
            loginName = MtcUeDb.Mtc_UeDbGetUserName();
        }
        return loginName == null ? "" : loginName;
    }

    public static String getIdFromUri(String uri) {
        // Returns an id only for a non-empty, valid uri of id type 3, and null otherwise. The
        // checks short-circuit, so an invalid uri is never asked for its type.
        if (!TextUtils.isEmpty(uri) && MtcUser.Mtc_UserIsValidUri(uri) && MtcUser.Mtc_UserGetIdType(uri) == 3) {
            return MtcUser.Mtc_UserGetId(uri);
        }
        return null;
    }
}
