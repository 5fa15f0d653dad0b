/*
 * Animator update listener that hands each frame's ValueAnimator, together with its
 * MultiTouchImageView, to ImagePreviewActivity.access$4400.
 */
package com.zenrimex.cyvabex;

import android.animation.ValueAnimator;

import com.zenrimex.cyvabex.view.MultiTouchImageView;

final class ImageBounceUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final MultiTouchImageView view;

    private ImageBounceUpdateListener(MultiTouchImageView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(MultiTouchImageView view) {
        return new ImageBounceUpdateListener(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Runs on every animation frame, so all per-frame work lives in that static method.
        ImagePreviewActivity.access$4400(view, animation);
    }
}
