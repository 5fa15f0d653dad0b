package com.cyvabex.ui;

/**
 * The vibration of a ringing call.
 */
public final class CallVibration {

    private CallVibration() {
    }

    /**
     * The ringer's pattern (off and on times in ms), as a copy the caller may keep.
     */
    public static long[] getPattern() {
        return RingtonePlayer.vibratePattern.clone();
    }
}
