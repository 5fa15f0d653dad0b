/*
 * Turns a millisecond duration into text from a string resource, using a short pattern below one
 * hour and a long one from one hour up, with five positional arguments built from the rounded-up
 * seconds.
 */
package com.zenrimex.cyvabex.util;

import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.R;

import java.util.Formatter;
import java.util.Locale;

public final class DurationFormatter {
    private static StringBuilder builder = new StringBuilder();
    private static Formatter formatter = new Formatter(builder, Locale.getDefault());
    private static final Object[] formatArgs = new Object[5];

    public static String formatDuration(long millis) {
        // Rounds up to whole seconds, so 1001 ms counts as 2 s.
        int seconds = (int) Math.ceil((float) millis / 1000);

        int format;
        if (seconds < 3600) {
            format = R.string.durationformatshort;
        } else {
            format = R.string.durationformatlong;
        }
        String formatString = JApplication.instance.getString(format);

        builder.setLength(0);
        // Example: 3725 s gives hours 1, total minutes 62, minute within the hour 2, total seconds
        // 3725 and second within the minute 5.
        formatArgs[0] = seconds / 3600;
        formatArgs[1] = seconds / 60;
        formatArgs[2] = (seconds / 60) % 60;
        formatArgs[3] = seconds;
        formatArgs[4] = seconds % 60;
        return formatter.format(formatString, formatArgs).toString();
    }
}
