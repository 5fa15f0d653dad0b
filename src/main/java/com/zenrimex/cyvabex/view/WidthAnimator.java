package com.zenrimex.cyvabex.view;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * The idle hint of the incoming call slider: targetView grows from the button's width to the
 * full width while fading out, over and over until stop().
 */
public class WidthAnimator {

    public static final int DEFAULT_MODE = 0;
    private static final long DURATION = 1500L;

    public View targetView;
    public int mode = DEFAULT_MODE;
    public Drawable originalBackground;
    public ValueAnimator animation;
    private final int minWidth;
    private final int fullWidth;

    public WidthAnimator(int minWidth, int fullWidth) {
        this.minWidth = minWidth;
        this.fullWidth = fullWidth;
    }

    /**
     * The frame at time t ms into a cycle: {width, alpha in 0..255}.
     */
    public int[] frameAt(long t) {
        float fraction = (t % DURATION) / (float) DURATION;
        int width = minWidth + Math.round((fullWidth - minWidth) * fraction);
        int alpha = Math.round(255 * (1 - fraction));
        return new int[]{width, alpha};
    }

    public void applyFrame(int[] frame) {
        if (targetView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = targetView.getLayoutParams();
        if (lp != null) {
            lp.width = frame[0];
            targetView.setLayoutParams(lp);
        }
        targetView.setAlpha(frame[1] / 255f);
    }

    public void start() {
        if (animation != null) {
            animation.cancel();
        }
        animation = ValueAnimator.ofInt(0, (int) DURATION);
        animation.setDuration(DURATION);
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.addUpdateListener(a -> applyFrame(frameAt((Integer) a.getAnimatedValue())));
        animation.start();
    }

    /**
     * Stops the hint, hides the view and gives it back its own background.
     */
    public void stop() {
        if (animation != null) {
            animation.cancel();
        }
        if (targetView != null) {
            targetView.setVisibility(View.INVISIBLE);
            if (originalBackground != null) {
                targetView.setBackground(originalBackground);
            }
        }
    }
}
