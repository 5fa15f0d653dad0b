package com.zenrimex.cyvabex.util;

import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ActionBarUtils;

/**
 * Helpers for user ids, which may carry a "phone:" prefix.
 */
public final class UserIds {

    /**
     * Strip phone: prefix.
     *
     * @param uid uid with/without phone: prefix
     * @return uid with the phone: prefix stripped.
     */
    public static String stripPhonePrefix(String uid) {
        // startsWith guarantees the match is at the start, so only the leading prefix is removed.
        // Null and empty input are returned as given.
        return !TextUtils.isEmpty(uid) && uid.startsWith("phone:") ? uid.replaceFirst("phone:", "") : uid;
    }

    /**
     * Prefixes only input that is not already a valid uid and that formats to a valid phone
     * number. Otherwise the input is returned unchanged.
     */
    public static String addPhonePrefix(String uid) {
        if (TextUtils.isEmpty(uid) || !MtcUser.Mtc_UserIsValidUid(uid)) {
            String phone = PhoneUtils.formatNumber(JApplication.getCountryCode(), uid);
            if (!TextUtils.isEmpty(phone) && ActionBarUtils.isValidPhone(phone)) {
                uid = "phone:" + phone;
            }
        }
        return uid;
    }

    /**
     * Is this uid valid. See {@linkplain MtcUser#Mtc_UserIsValidUid(String)}.
     * @param uid uid
     * @return true if valid.
     */
    public static boolean isValidUserId(String uid) {
        return !TextUtils.isEmpty(uid) && MtcUser.Mtc_UserIsValidUid(uid);
    }
}
