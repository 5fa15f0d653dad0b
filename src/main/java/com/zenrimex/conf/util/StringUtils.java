/*
 * Null-tolerant string helpers: isEmpty treats null and zero length the same, and contentEquals
 * compares any two CharSequences character by character.
 */
package com.zenrimex.conf.util;

public final class StringUtils {

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    public static boolean contentEquals(CharSequence aChars, CharSequence bChars) {
        // The same reference, including both null, counts as equal, while a single null does not.
        if (aChars == bChars) return true;
        if (aChars == null || bChars == null) return false;

        int len = aChars.length();
        if (len != bChars.length()) return false;

        // Two Strings use String.equals; any other pair falls through to the character loop.
        if (aChars instanceof String && bChars instanceof String) {
            return aChars.equals(bChars);
        }
        for (int i = 0; i < len; i++) {
            if (aChars.charAt(i) != bChars.charAt(i)) return false;
        }
        return true;
    }
}
