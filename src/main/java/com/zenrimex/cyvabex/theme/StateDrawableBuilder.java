/*
 * Builds a state-dependent drawable one layer at a time. A caller picks a source with useResource
 * or useShape, then calls a state method. That call flushes any pending layer into the shared
 * StateDrawable and starts a fresh drawable for the new state, which setColor and setStroke then
 * style. build flushes the last layer and wraps the result in a RippleDrawable when rippleColor is
 * not -1 and SdkVersion.isSdkAtLeast(21) holds.
 */
package com.zenrimex.cyvabex.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.view.StateDrawable;

public final class StateDrawableBuilder implements DrawableStates {
    private final StateDrawable stateDrawable;
    private Resources resources;
    private int strokeWidth;
    private int strokeColor;
    private int[] states;
    private Drawable drawable;
    private int resId;
    private int shape;
    public float cornerRadius;
    public int rippleColor;
    public int color;
    /**
     * Mode 2 can only be set by writing this field directly; it adds a plain ColorDrawable for
     * each state instead of a resource or shape.
     */
    public int mode; // 0: shape, 1: resource

    public StateDrawableBuilder(Context context) {
        resources = context.getResources();
        stateDrawable = new StateDrawable();
        resId = -1;
        shape = -1;
        cornerRadius = 0f;
        rippleColor = -1;
        mode = -1;
        strokeWidth = -1;
        strokeColor = -1;
        reset();
    }

    public StateDrawableBuilder useResource(int resId) {
        mode = 1;
        this.resId = resId;
        return this;
    }

    public StateDrawableBuilder useShape() {
        mode = 0;
        shape = GradientDrawable.RECTANGLE;
        return this;
    }

    public StateDrawableBuilder pressedState() {
        setStates(pressedStates);
        return this;
    }

    public StateDrawableBuilder focusedState() {
        setStates(focusedStates);
        return this;
    }

    public StateDrawableBuilder disabledState() {
        setStates(disabledStates);
        return this;
    }

    public StateDrawableBuilder selectedState() {
        setStates(selectedStates);
        return this;
    }

    public StateDrawableBuilder defaultState() {
        setStates(emptyStates);
        return this;
    }

    public StateDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public StateDrawableBuilder setStroke(int strokeColor, int strokeWidth) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        return this;
    }

    /**
     * Returns the same StateDrawable instance on every call; a second call adds nothing, because
     * the first apply cleared the pending drawable.
     */
    public Drawable build() {
        apply();
        if (rippleColor != -1 && SdkVersion.isSdkAtLeast(21)) {
            return new RippleDrawable(ColorStateList.valueOf(rippleColor), stateDrawable, null);
        } else {
            return stateDrawable;
        }
    }

    private void apply() {
        if (drawable != null) {
            if (mode == 1) {
                PorterDuffColorFilter filter = null;
                // -1 means no color was set, so the resource is added untinted; otherwise SRC_ATOP
                // recolors its opaque pixels and keeps their alpha.
                if (color != -1) {
                    filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                stateDrawable.addState(states, drawable, filter);
            } else if (mode == 0) {
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                    // Without a setColor call the fill is -1, which as ARGB is opaque white.
                    gradientDrawable.setColor(color);
                    gradientDrawable.setCornerRadius(cornerRadius);
                    if (strokeWidth != -1) {
                        gradientDrawable.setStroke(strokeWidth, strokeColor);
                    }
                }
                stateDrawable.addState(states, drawable);
            }
        } else if (mode == 2) {
            if (color != -1) {
                stateDrawable.addState(states, new ColorDrawable(color));
            }
        }
        reset();
    }

    /**
     * Flushes the previous layer first, so color and stroke must be set after the state call. For
     * example, useShape().setColor(red).pressedState() loses red, because apply finds no drawable
     * and reset clears the color.
     */
    private void setStates(int[] states) {
        apply();
        this.states = states;
        if (mode == 1) {
            drawable = resources.getDrawable(resId);
        } else if (mode == 0) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(shape);
            drawable = gradientDrawable;
        }
    }

    /**
     * Mode, resource id, shape, corner radius and ripple color survive this, so they carry across
     * every layer; only the per-layer color, stroke, states and drawable are cleared.
     */
    private void reset() {
        color = -1;
        states = null;
        drawable = null;
        strokeWidth = -1;
        strokeColor = -1;
    }
}
