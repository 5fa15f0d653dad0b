/*
 * Applies a target angle to ImageShareLayout's image and rewrites its size, swapping width and
 * height when the turn from the previous angle is neither zero nor a half turn.
 * ImageShareLayout.updateRotation creates it and posts it to the image.
 */
package com.zenrimex.cyvabex.imageshare;

import android.view.ViewGroup;

final class RotateRunnable implements Runnable {

    private final ImageShareLayout shareLayout;
    private final float previousAngle;
    private final float targetAngle;

    private RotateRunnable(ImageShareLayout v, float t, float p) {
        this.shareLayout = v;
        this.targetAngle = t;
        this.previousAngle = p;
    }

    /**
     * Argument order is target angle, then previous angle.
     */
    public static Runnable create(ImageShareLayout v, float t, float p) {
        return new RotateRunnable(v, t, p);
    }

    @Override
    public final void run() {
        // The current sizes are read first because the layout params are rebuilt from them.
        int w = shareLayout.image.getWidth();
        int h = shareLayout.image.getHeight();
        shareLayout.image.setRotation(targetAngle);
        ViewGroup.LayoutParams layoutParams = shareLayout.image.getLayoutParams();
        // Example: previous 0, target -90 gives a difference of 90, so a 300x200 image becomes 200
        // wide and 300 high; going from 90 to -90 gives 180 and keeps the size.
        boolean reverse = Math.abs(targetAngle - previousAngle) != 0
                && Math.abs(targetAngle - previousAngle) != 180;
        layoutParams.width = reverse ? h : w;
        layoutParams.height = reverse ? w : h;
        shareLayout.image.setLayoutParams(layoutParams);
    }
}
