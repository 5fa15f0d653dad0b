/*
 * Forwards each animation frame of the ValueAnimator it listens to, along with the
 * MultiTouchImageView captured by create, to ImagePreviewActivity.access$4800.
 */
package com.zenrimex.cyvabex;

import android.animation.ValueAnimator;

import com.zenrimex.cyvabex.view.MultiTouchImageView;

final class ImagePreviewAnimationListener3 implements ValueAnimator.AnimatorUpdateListener {
    
    /**
     * Bound at creation, so a listener acts on only one view.
     */
    private final MultiTouchImageView view;

    private ImagePreviewAnimationListener3(MultiTouchImageView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(MultiTouchImageView view) {
        return new ImagePreviewAnimationListener3(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ImagePreviewActivity.access$4800(view, animator);
    }
}
