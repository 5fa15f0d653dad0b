/*
 * Hands each update frame of the ValueAnimator it listens to, with the MultiTouchImageView
 * captured by create, to ImagePreviewActivity.access$5000.
 */
package com.zenrimex.cyvabex;

import android.animation.ValueAnimator;

import com.zenrimex.cyvabex.view.MultiTouchImageView;

final class ImagePreviewAnimationListener5 implements ValueAnimator.AnimatorUpdateListener {
    
    /**
     * Captured once by create, so all frames act on this view.
     */
    private final MultiTouchImageView view;

    private ImagePreviewAnimationListener5(MultiTouchImageView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(MultiTouchImageView view) {
        return new ImagePreviewAnimationListener5(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ImagePreviewActivity.access$5000(view, animator);
    }
}
