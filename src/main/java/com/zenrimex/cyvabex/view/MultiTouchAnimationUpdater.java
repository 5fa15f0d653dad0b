/*
 * Relays each frame of a ValueAnimator to a MultiTouchImageView by passing the view and the
 * animator to the static MultiTouchImageView.access$1700.
 */
package com.zenrimex.cyvabex.view;

import android.animation.ValueAnimator;

final class MultiTouchAnimationUpdater implements
        ValueAnimator.AnimatorUpdateListener {
    private final MultiTouchImageView view;

    /**
     * Private, so create is the only way to obtain one.
     */
    private MultiTouchAnimationUpdater(final MultiTouchImageView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(
            MultiTouchImageView view) {
        return new MultiTouchAnimationUpdater(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        MultiTouchImageView.access$1700(view, animator);
    }
}
