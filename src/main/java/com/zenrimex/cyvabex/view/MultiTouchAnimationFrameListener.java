/*
 * Relays each frame of a ValueAnimator to a MultiTouchImageView by passing the view and the
 * animator to the static MultiTouchImageView.access$1800.
 */
package com.zenrimex.cyvabex.view;

import android.animation.ValueAnimator;

final class MultiTouchAnimationFrameListener implements
        ValueAnimator.AnimatorUpdateListener {
    /**
     * Target view, fixed for the listener's whole lifetime.
     */
    private final MultiTouchImageView view;

    private MultiTouchAnimationFrameListener(final MultiTouchImageView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(
            MultiTouchImageView view) {
        return new MultiTouchAnimationFrameListener(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        MultiTouchImageView.access$1800(view, animator);
    }
}
