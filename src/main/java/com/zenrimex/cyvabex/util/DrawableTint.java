package com.zenrimex.cyvabex.util;

import android.graphics.drawable.Drawable;

public final class DrawableTint {

    /**
     * Returns the wrapped drawable, not the argument, so callers must use the return value.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable);
        wrappedDrawable.mutate();  //mutate the drawable so that it doesn't affect other drawables of the same resource.
        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }
}
