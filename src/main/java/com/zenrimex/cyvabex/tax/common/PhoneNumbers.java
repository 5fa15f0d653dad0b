/*
 * Puts phone numbers into a "+86"-prefixed form and compares them in that form.
 */
package com.zenrimex.cyvabex.tax.common;

import android.text.TextUtils;

public final class PhoneNumbers {

    /**
     * "13800000000" becomes "+8613800000000", and a number already starting with "+86" is returned
     * unchanged. A null phone throws.
     */
    public static String addCountryCode(String phone) {
        if (phone.startsWith("+86")) {
            return phone;
        } else {
            return "+86" + phone;
        }
    }

    /**
     * True for "13800000000" and "+8613800000000". Neither argument may be null.
     */
    public static boolean isSamePhone(String phone1, String phone2) {
        return TextUtils.equals(addCountryCode(phone1), addCountryCode(phone2));
    }
}
