/*
 * Animator update listener that sends each frame's ValueAnimator and its MultiTouchImageView to
 * ImagePreviewActivity.access$5300.
 */
package com.zenrimex.cyvabex;

import android.animation.ValueAnimator;

import com.zenrimex.cyvabex.view.MultiTouchImageView;

final class ImageSlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final MultiTouchImageView view;

    private ImageSlideUpdateListener(MultiTouchImageView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(MultiTouchImageView view) {
        return new ImageSlideUpdateListener(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Runs on every frame, so all per-frame work lives in that static method.
        ImagePreviewActivity.access$5300(view, animation);
    }
}
