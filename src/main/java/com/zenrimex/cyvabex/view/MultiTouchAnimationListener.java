/*
 * Relays each frame of a ValueAnimator to a MultiTouchImageView by passing the view and the
 * animator to the static MultiTouchImageView.access$1400.
 */
package com.zenrimex.cyvabex.view;

import android.animation.ValueAnimator;

final class MultiTouchAnimationListener implements
        ValueAnimator.AnimatorUpdateListener {
    private final MultiTouchImageView view;

    /**
     * Private, so create is the only way to obtain one.
     */
    private MultiTouchAnimationListener(final MultiTouchImageView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(
            MultiTouchImageView view) {
        return new MultiTouchAnimationListener(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        MultiTouchImageView.access$1400(view, animator);
    }
}
