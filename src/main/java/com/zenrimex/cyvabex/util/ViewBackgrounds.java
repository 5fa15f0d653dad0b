/*
 * Builds drawables and installs them through ViewCompat.setBackground. The EditText helper pairs a
 * tinted focused state with a plain default state. The other helpers pass sizes given in dp to
 * ThemeManager after DensityUtil converts them to pixels.
 */
package com.zenrimex.cyvabex.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.EditText;

import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

/**
 * Helpers that set tinted backgrounds on views.
 */
public final class ViewBackgrounds {

    public static void tintTextFieldBackground(EditText editText, int tintColor) {
        StateListDrawable states = new StateListDrawable();
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        Drawable focused = editText.getContext().getResources()
                .getDrawable(R.drawable.textfield_focused).mutate();
        focused.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        // StateListDrawable uses the first state that matches, so the focused entry must come
        // before the empty catch-all.
        states.addState(new int[] {android.R.attr.state_focused}, focused);
        // empty-attr for non-focused.
        states.addState(new int[] {}, editText.getContext().getResources()
                .getDrawable(R.drawable.textfield_default));
        ViewCompat.setBackground(editText, states);
    }

    public static void applyDefaultBackground(View view) {
        applyRoundedBackground(view, ThemeManager.getPrimaryColor(), ThemeManager.getWhiteOverlayColor());
    }

    /**
     * Same as applyRoundedBackground called with ThemeManager's white overlay color.
     */
    public static void applyBackground(View view, int tintColor) {
        ViewCompat.setBackground(view, ThemeManager
                .createBorderedDrawable(view.getContext(), DensityUtil.dpToPx(100f), tintColor, ThemeManager.getWhiteOverlayColor()));
    }

    public static void applyRoundedBackground(View view, int tintColor, int overlayColor) {
        ViewCompat.setBackground(view, ThemeManager
                .createBorderedDrawable(view.getContext(), DensityUtil.dpToPx(100f), tintColor, overlayColor));
    }

    public static void applyAlphaBackground(View view, int tintColor, float width) {
        // Passes the tint changed by colorWithAlpha with 0.26f together with the full tint; width
        // is given in dp and converted to pixels.
        ViewCompat.setBackground(view, ThemeManager.createStrokedDrawable(DensityUtil.dpToPx(100f), DensityUtil.dpToPx(width),
                ThemeManager.colorWithAlpha(tintColor, 0.26f), tintColor));
    }

    public static void applyCardBackground(View view, int color) {
        ViewCompat.setBackground(view, ThemeManager.createStrokedDrawable(DensityUtil.dpToPx(8f), DensityUtil.dpToPx(0.5f),
                ThemeManager.pressedGreyWithAlpha(0.4f), color));
    }
}
