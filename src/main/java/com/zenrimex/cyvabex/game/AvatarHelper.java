/*
 * Gives an ImageView a default avatar picked from a name: one of five backgrounds and one of
 * fourteen foregrounds, the same pair each time for the same name.
 */
package com.zenrimex.cyvabex.game;

import android.widget.ImageView;

import com.cyvabex.R;

public final class AvatarHelper {

    // the name's hash picks one background/foreground pair
    public static void setAvatar(ImageView view, String name) {
        // A null name leaves the view unchanged.
        if (name != null) {
            // Math.abs(hash % 70) lies in 0..69; dividing by 14 gives the background index 0..4
            // and the remainder gives the foreground index 0..13. Example: hash -100 gives -30,
            // then 30, which picks background index 2 and foreground index 2.
            view.setBackgroundResource(BACKGROUND_RES[Math.abs(name.hashCode() % COMBINATION_COUNT) / GROUP_SIZE]);
            view.setImageResource(FOREGROUND_RES[Math.abs(name.hashCode() % COMBINATION_COUNT) % GROUP_SIZE]);
        }
    }

    private static final int[] BACKGROUND_RES = {
            R.drawable.avatar_background_1,
            R.drawable.avatar_background_2,
            R.drawable.avatar_background_3,
            R.drawable.avatar_background_4,
            R.drawable.avatar_background_5};

    private static final int[] FOREGROUND_RES = {
            R.drawable.avatar_foreground_1,
            R.drawable.avatar_foreground_2,
            R.drawable.avatar_foreground_3,
            R.drawable.avatar_foreground_4,
            R.drawable.avatar_foreground_5,
            R.drawable.avatar_foreground_6,
            R.drawable.avatar_foreground_7,
            R.drawable.avatar_foreground_8,
            R.drawable.avatar_foreground_9,
            R.drawable.avatar_foreground_10,
            R.drawable.avatar_foreground_11,
            R.drawable.avatar_foreground_12,
            R.drawable.avatar_foreground_13,
            R.drawable.avatar_foreground_14};

    /**
     * Static fields are initialized in text order, so both arrays must stay declared above these
     * two derived counts.
     */
    private static final int GROUP_SIZE = FOREGROUND_RES.length;

    private static final int COMBINATION_COUNT = BACKGROUND_RES.length * FOREGROUND_RES.length;
}
