/*
 * TextAppearanceSpan with no font family, given as the null first argument; its parameters take
 * size before style, the reverse of the superclass order.
 */
package com.zenrimex.cyvabex.view.spantextview;

import android.content.res.ColorStateList;
import android.text.style.TextAppearanceSpan;

public class TextAppearanceSpanCompat extends TextAppearanceSpan {

    public TextAppearanceSpanCompat(int size, int style, ColorStateList textColor, ColorStateList linkTextColor) {
        super(null, style, size, textColor, linkTextColor);
    }
}
