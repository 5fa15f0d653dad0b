/*
 * Animator update listener that forwards each frame's ValueAnimator and its MultiTouchImageView to
 * ImagePreviewActivity.access$5100.
 */
package com.zenrimex.cyvabex;

import android.animation.ValueAnimator;

import com.zenrimex.cyvabex.view.MultiTouchImageView;

final class ImageZoomUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final MultiTouchImageView view;

    private ImageZoomUpdateListener(MultiTouchImageView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener create(MultiTouchImageView view) {
        return new ImageZoomUpdateListener(view);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Holds nothing but the view, which is fixed when create builds the listener.
        ImagePreviewActivity.access$5100(view, animation);
    }
}
