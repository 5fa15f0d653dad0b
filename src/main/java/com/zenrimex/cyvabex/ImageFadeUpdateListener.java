/*
 * Animator update listener that forwards every frame's ValueAnimator and its MultiTouchImageView
 * to ImagePreviewActivity.access$5200.
 */
package com.zenrimex.cyvabex;

import android.animation.ValueAnimator;

import com.zenrimex.cyvabex.view.MultiTouchImageView;

final class ImageFadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final MultiTouchImageView view;

    private ImageFadeUpdateListener(MultiTouchImageView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(MultiTouchImageView view) {
        return new ImageFadeUpdateListener(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Holds no state of its own, since the view is fixed at creation.
        ImagePreviewActivity.access$5200(view, animation);
    }
}
