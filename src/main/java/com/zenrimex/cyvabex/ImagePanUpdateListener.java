/*
 * Animator update listener that passes each frame's ValueAnimator and its MultiTouchImageView on
 * to ImagePreviewActivity.access$4500.
 */
package com.zenrimex.cyvabex;

import android.animation.ValueAnimator;

import com.zenrimex.cyvabex.view.MultiTouchImageView;

final class ImagePanUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final MultiTouchImageView view;

    private ImagePanUpdateListener(MultiTouchImageView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(MultiTouchImageView view) {
        return new ImagePanUpdateListener(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Runs once per frame, and all the per-frame work happens in that static method.
        ImagePreviewActivity.access$4500(view, animation);
    }
}
