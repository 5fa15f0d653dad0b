package com.cyvabex.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Brings a view in: it slides down by its own height while fading in.
 */
public class ViewAnimation extends Animation {

    private final View view;

    public ViewAnimation(View view) {
        this.view = view;
        view.setVisibility(View.VISIBLE);
        setDuration(300);
        setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.setAlpha(interpolatedTime);
        t.getMatrix().setTranslate(0, -(1 - interpolatedTime) * view.getHeight());
    }
}
