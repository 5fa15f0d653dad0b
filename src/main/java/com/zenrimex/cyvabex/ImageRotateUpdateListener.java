/*
 * Animator update listener whose every frame calls ImagePreviewActivity.access$5400 with its
 * MultiTouchImageView and the ValueAnimator.
 */
package com.zenrimex.cyvabex;

import android.animation.ValueAnimator;

import com.zenrimex.cyvabex.view.MultiTouchImageView;

final class ImageRotateUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final MultiTouchImageView view;

    private ImageRotateUpdateListener(MultiTouchImageView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(MultiTouchImageView view) {
        return new ImageRotateUpdateListener(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The view is fixed at creation through create, since the constructor is private.
        ImagePreviewActivity.access$5400(view, animation);
    }
}
