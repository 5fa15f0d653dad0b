package com.cyvabex.view;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A StateListDrawable whose states may each tint their drawable with a colour filter.
 */
public class StateDrawable extends StateListDrawable {

    public void addState(int[] stateSet, Drawable drawable, ColorFilter filter) {
        if (filter != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(filter);
        }
        addState(stateSet, drawable);
    }
}
