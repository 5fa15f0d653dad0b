/*
 * Static phone-number and contact-search helpers that keep no state. matchesContact tests a
 * pattern against a friend's name, both as toneless pinyin and as written. countValidUids counts
 * leading contacts with valid UIDs by binary search. formatNumber moves dialled numbers toward
 * E.164 using the app's country code or a given one. formatAsYouType produces display formatting
 * through libphonenumber. The digit filters keep only ASCII '0' to '9', so other Unicode digits
 * are dropped.
 */
package com.zenrimex.cyvabex.contact;

import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.facebook.FacebookFriend;
import com.zenrimex.cyvabex.call2.PhoneNumberFormattingWatcher;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;

import java.util.List;

public final class PhoneUtils {

    /**
     * Returns true when every character of pattern appears in text in the same order, not
     * necessarily adjacent and case-sensitive. For example "jt" matches "cyvabex". A null text
     * never matches; a null or empty pattern always matches.
     */
    private static boolean isSubsequence(String pattern, String text) {
        if (text == null) return false;
        if (pattern == null) return true;
        if (text.length() < pattern.length()) return false;
        for (int i = 0, c = -1; i < pattern.length(); i++) {
            char p = pattern.charAt(i);
            // c holds the index of the previous match, so each pattern character is searched only
            // after it: for "ae" in "cyvabex", 'a' is found at 3, then 'e' is searched from 4 and
            // found at 5, so the result is true.
            if ((c = text.indexOf(p, c + 1)) < 0) return false;
        }
        return true;
    }

    public static boolean matchesContact(FacebookFriend friend, String pattern) {
        String name = friend.name;
        String mangledName;
        try {
            // Converts Chinese characters to toneless pinyin joined with no separator, so a Latin
            // pattern can match a Chinese name; any Throwable falls back to the raw name.
            mangledName = com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(name, "", com.github.stuxuhai.jpinyin.PinyinFormat.WITHOUT_TONE);
        } catch (Throwable e) {
            e.printStackTrace();
            mangledName = name;
        }
        // The raw name is tried as well, so patterns typed in the name's own characters still
        // match.
        return isSubsequence(pattern, mangledName) || isSubsequence(pattern, name);
    }

    /**
     * <p>
     * 利用二分查找算法统计list中UID不为空且有效的联系人数目。<br> 优化点包括：
     * <p/>
     * <ul>
     * <li>减少循环中乘除运算</li>
     * </ul>
     * </p>
     */
    public static int countValidUids(List<Contact> list) {
        if (list == null || list.size() == 0) {
            return 0;
        }
        // Binary search for the first contact whose UID is empty or invalid, so the count is right
        // only when all valid-UID contacts come first. With valid, valid, invalid, invalid,
        // invalid: mid 2 is invalid, so size becomes 2; mid 1 is valid, so index becomes 2 and
        // size 0; the result is 2.
        int index = 0, size = list.size();
        while (size > 0) {
            int half = size >> 1;
            int mid = index + half;
            String uid = list.get(mid).getUidOrValue();
            if (!TextUtils.isEmpty(uid) && MtcUser.Mtc_UserIsValidUid(uid)) {
                index = mid + 1;
                size = size - half - 1;
            } else {
                size = half;
            }
        }
        return index;
    }

    public static String formatNumberLocal(String number) {
        return formatNumber(JApplication.getCountryCode(), number);
    }

    /**
     * 根据传入的国家代码使number符合国际标准E164（+[国家码][地区码][本地电话号码]）。
     * 
     * @param countryCode 国家代码，可以没有前缀+号
     * @param number 要格式化的电话号码
     * @return 格式化后的电话号码
     */
    public static String formatNumber(String countryCode, String number) {
        // 不超过四位的纯数字号码直接返回
        if (number != null && number.length() <= 4) {
            // 号码都是数字
            if (number != null) {
                // Strings of at most four characters that are all digits, including the empty
                // string, are returned untouched.
                boolean out = true;
                for (int i = 0; i < number.length(); i++) {
                    if (!isDigit(number.charAt(i))) {
                        out = false;
                        break;
                    }
                }
                if (out) {
                    return number;
                }
            }
        }

        // Null and anonymous-user identifiers pass through unchanged.
        if (number == null || LoginManager.isAnonymousUser(number)) {
            return number;
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "";
        } else if (countryCode.startsWith("+")) {
            countryCode = countryCode.substring(1);
        }
        int startn = 0;
        StringBuilder out = new StringBuilder();
        // A leading "00" becomes "+" and is skipped. A leading "+" is re-added by the append,
        // since the digit loop below drops it.
        if (number.startsWith("00")) {
            out.append("+");
            startn = 2;
        } else if (number.startsWith("+")) {
            out.append("+");
            startn = 0;
        } else {
            if (countryCode.length() > 0) {
                out.append("+");
                out.append(countryCode);
                // Under code 1, a leading 1 is already the country code and is skipped, so "1
                // (415) 555-0100" becomes "+14155550100".
                if ("1".equals(countryCode) && number.startsWith("1")) {
                    startn = 1;
                } else {
                    startn = 0;
                }
            }
            // A leading trunk 0 is dropped even without a country code: code "+86" and
            // "013812345678" give "+8613812345678".
            if (number.startsWith("0")) {
                startn = 1;
            }
        }
        for (int i = startn; i < number.length(); i++) {
            char c = number.charAt(i);
            if (isDigit(c)) {
                out.append(c);
            }
        }

        String outStr = out.toString();
        if (!ActionBarUtils.isEmpty(outStr)) {
            // 删掉相同国家码重复部分
            if (outStr.startsWith("+" + countryCode + countryCode)) {
                outStr = "+" + outStr.substring(1 + countryCode.length());
            }
        }
        return outStr;
    }

    public static String formatAsYouType(String countryCode, String number) {
        com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        com.google.i18n.phonenumbers.AsYouTypeFormatter formatter = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
        // For regions in the watcher's list a '0' is fed in first, and the first character of the
        // result is cut off again below.
        boolean isinClude = PhoneNumberFormattingWatcher.isInRegionList(countryCode);
        if (isinClude) {
            formatter.inputDigit('0');
        }
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            if (number.charAt(i) >= '0' && number.charAt(i) <= '9') {
                str.append(number.charAt(i));
            }
        }
        String phoneNumber = str.toString();
        String ret = "";
        // inputDigit returns the whole formatted text so far, so only the last result is kept;
        // input with no digits yields an empty string.
        for (int i = 0; i < phoneNumber.length(); i++) {
            ret = formatter.inputDigit(phoneNumber.charAt(i));
        }
        if (!TextUtils.isEmpty(ret)) {
            if (isinClude) {
                ret = ret.substring(1);
            }
            if (ret.endsWith(" ")) {
                ret = ret.substring(0, ret.length() - 1);
            }
        }
        return ret;
    }

    private static boolean isDigit(char ch) {
        if (ch >= 48 && ch <= 57) {
            return true;
        } else {
            return false;
        }
    }

    public static String sanitizeNumber(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        } else {
            // Keeps digits, and a '+' only while nothing has been kept yet: "+86 (138)" gives
            // "+86138" and "1+2" gives "12".
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < string.length(); i++) {
                if (isDigit(string.charAt(i))) {
                    out.append(string.charAt(i));
                } else if (out.length() == 0 && string.charAt(i) == '+') {
                    out.append(string.charAt(i));
                }
            }
            return out.toString();
        }
    }

    public static String extractDigits(String string) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c >= '0' && c <= '9') {
                out.append(string.charAt(i));
            }
        }
        return out.toString();
    }

}
