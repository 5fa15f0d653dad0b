/*
 * Turns the locally stored uid into short codes with Hashids. getEncodedUid splits the uid at
 * underscores and encodes its first two fields, with a minimum length of 8 and a fixed alphabet.
 * getShareCode removes every underscore and encodes the rest as one number.
 */
package com.zenrimex.cyvabex.uid;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcUeDb;

import org.hashids.Hashids;

public final class UidCodes {

    public static String getEncodedUid() {
        final Hashids codec = new Hashids("acmechat", 8, "1234567890ABCDEFGHJKMNPQRSTUVWXYZ");
        final String uid = MtcUeDb.Mtc_UeDbGetUid();
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        try {
            final String[] fields = uid.split("_");
            // Fewer than two fields or a non-numeric field throws here, and the method ends with
            // an empty string.
            return codec.encode(Long.parseLong(fields[0]), Long.parseLong(fields[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getShareCode() {
        final Hashids codec = new Hashids("shareQRCode");
        final String uid = MtcUeDb.Mtc_UeDbGetUid();
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        try {
            return codec.encode(Long.parseLong(uid.replace("_", "")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
