/*
 * Frame layout that inflates four dot views and pulses them in a staggered wave. startAnimation
 * builds one scaling AnimatorSet per dot, each starting 250 ms after the previous one, and
 * stopAnimation cancels them. Both methods key on animatorSets being null, so a repeated start or
 * stop has no further effect.
 */
package com.zenrimex.cyvabex.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvabex.R;

public class LoadingView extends FrameLayout {
    /**
     * Filled by initViews from the inflated layout; the index order decides which dot starts
     * first.
     */
    private View[] dotViews = new View[4];
    private AnimatorSet[] animatorSets;

    //Start delay of every dot animation.
    private int[] dotDelays = new int[]{0, 250, 500, 750};

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }


    /**
     * Inflates the layout and caches the dot views
     */
    private void initViews(Context context) {
        // Inflating with this view as root attaches the layout to it, so the returned view is this
        // layout and the dots are looked up inside it.
        View view = ViewGroup.inflate(context, R.layout.layout_loading_view, this);
        dotViews[0] = view.findViewById(R.id.v1);
        dotViews[1] = view.findViewById(R.id.v2);
        dotViews[2] = view.findViewById(R.id.v3);
        dotViews[3] = view.findViewById(R.id.v4);
    }

    /**
     * Start animation
     */
    public final void startAnimation() {
        if (animatorSets == null) {
            animatorSets = new AnimatorSet[4];
            for (int i = 0; i < 4; i++) {
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(dotViews[i], "scaleX", 1f, 1.5f);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(dotViews[i], "scaleY", 1f, 1.5f);
                // REVERSE combined with INFINITE repeats grows each dot to 1.5 times its size and
                // shrinks it back, without end.
                scaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
                scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
                scaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
                scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);

                animatorSets[i] = new AnimatorSet();
                // The set's duration overrides each child's, so every grow or shrink phase lasts
                // 600 ms. The 0 to 750 ms start delays apply once, and each child then repeats on
                // its own, so the offsets persist.
                animatorSets[i].setDuration(600);
                animatorSets[i].setStartDelay(dotDelays[i]);
                animatorSets[i].play(scaleXAnim).with(scaleYAnim);
                animatorSets[i].start();
            }
        }
    }

    /**
     * Stop animation
     */
    public final void stopAnimation() {
        if (animatorSets != null) {
            for (int i = 0; i < 4; i++) {
                // Cancelling each set also stops its endlessly repeating children. Clearing the
                // array afterwards lets the next startAnimation build fresh animators.
                animatorSets[i].cancel();
            }
            animatorSets = null;
        }
    }
}
