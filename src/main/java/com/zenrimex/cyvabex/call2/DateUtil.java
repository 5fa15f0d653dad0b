package com.zenrimex.cyvabex.call2;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
    /**
     * Parses a time string with the given format; returns -1 when the string is empty or cannot be parsed.
     */
    public static long parseTime(String timeStr, String dateFmt, Locale perferLoc) {
        // Stays -1 when the string is empty or does not match dateFmt.
        long timeStamp = -1;
        if (!TextUtils.isEmpty(timeStr)) {
            try {
                // A null locale falls back to the device default, which decides how month and day
                // names in dateFmt are read.
                Locale locale = perferLoc == null ? Locale.getDefault() : perferLoc;
                SimpleDateFormat fmt = new SimpleDateFormat(dateFmt, locale);
                Date date = fmt.parse(timeStr);
                timeStamp = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timeStamp;
    }

    /**
     * Formats a timestamp with the given format; a null locale means the device default.
     */
    public static String formatTime(long timeStamp, String dateFmt, Locale perferLoc) {
        Locale locale = perferLoc == null ? Locale.getDefault() : perferLoc;
        return new SimpleDateFormat(dateFmt, locale).format(new Date(timeStamp));
    }
}
