/*
 * Relays each frame of a ValueAnimator to a MultiTouchImageView by passing the view and the
 * animator to the static MultiTouchImageView.access$1900.
 */
package com.zenrimex.cyvabex.view;

import android.animation.ValueAnimator;

final class MultiTouchAnimationStepListener implements
        ValueAnimator.AnimatorUpdateListener {
    private final MultiTouchImageView view;

    private MultiTouchAnimationStepListener(final MultiTouchImageView view) {
        this.view = view;
    }

    /**
     * Returns the listener typed only as the update-listener interface.
     */
    public static ValueAnimator.AnimatorUpdateListener create(
            MultiTouchImageView view) {
        return new MultiTouchAnimationStepListener(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        MultiTouchImageView.access$1900(view, animator);
    }
}
