/*
 * State sets for Android state lists: pressed also needs window focus, the negated enabled
 * attribute matches disabled views, and the empty set matches any state.
 */
package com.zenrimex.cyvabex.theme;

public interface DrawableStates {
    int[] pressedStates = new int[]{
            android.R.attr.state_pressed,
            android.R.attr.state_window_focused
    };
    int[] selectedStates = new int[]{
            android.R.attr.state_selected
    };
    int[] focusedStates = new int[]{
            android.R.attr.state_focused
    };
    int[] disabledStates = new int[]{
            -android.R.attr.state_enabled,
    };
    int[] emptyStates = new int[]{};

}
