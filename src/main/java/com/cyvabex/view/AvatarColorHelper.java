package com.cyvabex.view;

import android.content.res.Resources;
import android.text.TextUtils;

import com.cyvabex.R;

import java.util.Locale;

/**
 * Picks the background colour of a letter avatar: the name's first letter chooses one colour of
 * a fixed palette, so a name always gets the same colour.
 */
public final class AvatarColorHelper {

    private static final int[] PALETTE = {
            0xFFEF5350, 0xFFEC407A, 0xFFAB47BC, 0xFF7E57C2, 0xFF5C6BC0, 0xFF42A5F5,
            0xFF26A69A, 0xFF66BB6A, 0xFFFFA726, 0xFF8D6E63, 0xFF78909C, 0xFF29B6F6
    };

    private AvatarColorHelper() {
    }

    /**
     * The first character of the trimmed name in upper case; "" for an empty name.
     */
    public static String getLetter(String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        int end = trimmed.offsetByCodePoints(0, 1);
        return trimmed.substring(0, end).toUpperCase(Locale.getDefault());
    }

    public static String pickColorKey(String text) {
        return getLetter(text);
    }

    /**
     * The palette colour for the key; the default avatar colour for an empty key.
     */
    public static int colorFor(Resources res, String key) {
        if (TextUtils.isEmpty(key)) {
            return res.getColor(R.color.avatar_background_color_default);
        }
        return PALETTE[(key.hashCode() & 0x7fffffff) % PALETTE.length];
    }

    public static int getColor(Resources res, String letter) {
        return colorFor(res, letter);
    }
}
