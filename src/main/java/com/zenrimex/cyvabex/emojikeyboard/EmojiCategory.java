/*
 * Holds one category button's title, icon and whether it is drawn as selected.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.graphics.drawable.Drawable;

public final class EmojiCategory {
    public String title;
    public Drawable icon;
    public boolean selected;
}
