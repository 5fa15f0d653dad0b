/*
 * Checks a candidate username against format, length, reserved-name and sensitive-word rules in a
 * fixed order and records why it failed in errorCode, which getErrorMessage turns into a localized
 * message. The single instance is created when the class loads and is shared, so validate and
 * getErrorMessage must be called as a pair for the same name.
 */
package com.zenrimex.cyvabex.util;

import android.content.Context;
import android.text.TextUtils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.JApplication;

import java.util.regex.Pattern;

public final class UsernameValidator {
    private static UsernameValidator instance;
    /**
     * Set by a failing validate; a passing validate leaves the previous value in place.
     */
    public int errorCode = -1;
    private String[] reservedNames;
    private String[] badWords;

    static {
        instance = new UsernameValidator();
    }

    public static UsernameValidator getInstance() {
        return instance;
    }

    public final boolean validate(String username) {
        if (TextUtils.isEmpty(username)) {
            this.errorCode = -1;
            return false;
        }
        // The first failing check wins, and only ASCII letters may start a name: "1ab" gives 5,
        // "ab cd" gives 4, "ab" gives 2, and twenty letters give 3.
        char c = username.charAt(0);
        if (!Pattern.compile("^[a-zA-Z]+$").matcher(String.valueOf(c)).matches()) {
            this.errorCode = 5;
            return false;
        }
        if (!Pattern.compile("^[0-9a-zA-Z_\\-.]+$").matcher(username).matches()) {
            this.errorCode = 4;
            return false;
        }
        if (username.length() < 3) {
            this.errorCode = 2;
            return false;
        }
        if (username.length() > 16) {
            this.errorCode = 3;
            return false;
        }
        //不能是保留用户名
        if (reservedNames == null) {
            reservedNames = JApplication.instance.getResources().getStringArray(R.array.reserved_username);
        }

        boolean hit = false;
        for (String item : reservedNames) {
            // Reserved names must match exactly, while sensitive words match anywhere inside the
            // name, case-sensitively; both give code 1.
            if (TextUtils.equals(item, username)) {
                hit = true;
                break;
            }
        }

        //不能含有敏感词
        if (!hit) {
            if (badWords == null) {
                badWords = JApplication.instance.getResources().getStringArray(R.array.bad_words_username);
            }
            for (String word : badWords) {
                if (username.contains(word)) {
                    hit = true;
                    break;
                }
            }
        }

        if (hit) {
            this.errorCode = 1;
            return false;
        }

        return true;
    }

    public final String getErrorMessage(String username) {
        String message = null;
        Context context = JApplication.instance;
        // Code -1, or any value without a case, gives null.
        switch (errorCode) {
            case 0:
                message = context.getString(R.string.Username_available);
                break;
            case 1:
                // Only this message inserts the username into its text.
                message = context.getString(R.string.Username_is_taken_format, username);
                break;
            case 2:
                message = context.getString(R.string.Username_is_too_short);
                break;
            case 3:
                message = context.getString(R.string.Username_is_too_long);
                break;
            case 4:
                message = context.getString(R.string.Username_nonstandard_characters);
                break;
            case 5:
                message = context.getString(R.string.Username_start_with_letter);
                break;
            case 6:
                message = context.getString(R.string.Network_failed_try_again_later);
                break;
            default:
                break;
        }
        return message;
    }
}
