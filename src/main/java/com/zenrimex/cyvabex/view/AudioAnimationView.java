/*
 * Shows a row of thin bars that pulse between two heights. setLevel must run first: its first call
 * clears the layout and adds 5, 11 or 15 bars, and later calls change nothing. start posts a
 * message whose handler callback runs animateTick with the shared tick counter, re-posts itself
 * after 150 ms and increments tick, so each tick flips which bars grow and which shrink. stop
 * removes the pending message to end the loop.
 */
package com.zenrimex.cyvabex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrimex.cyvabex.util.DensityUtil;
import com.cyvabex.R;

public class AudioAnimationView extends LinearLayout {
    private Context context;
    /**
     * Set after the first setLevel builds the bars; once true, setLevel returns without touching
     * the children, so the first level passed fixes the bar count.
     */
    boolean initialized = false;

    public AudioAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public final void setLevel(int level) {
        if (!this.initialized) {
            removeAllViews();
            // -2 is LayoutParams.WRAP_CONTENT, so width follows the bar count while height is
            // fixed; orientation 0 is HORIZONTAL and gravity 17 is Gravity.CENTER.
            setLayoutParams(new LayoutParams(-2, DensityUtil.dpToPx(30.0f)));
            setOrientation(0);
            setGravity(17);
            setPadding(DensityUtil.dpToPx(5.0f), DensityUtil.dpToPx(5.0f), DensityUtil.dpToPx(5.0f), DensityUtil.dpToPx(5.0f));
            int j;
            LinearLayout linearLayout;
            LayoutParams layoutParams;
            // Bar count by level: 3 or less gives 5 bars, 11 or more gives 15, and 4 to 10 gives
            // 11.
            if (level <= 3) {
                boolean k = true;
                for (j = 1; j <= 5; j++) {
                    // The flag flips before use, so bar 1 gets the 16 dp height and bar 2 the 10
                    // dp height: odd positions start tall, even positions short.
                    k = !k;
                    linearLayout = new LinearLayout(this.context);
                    layoutParams = new LayoutParams(DensityUtil.dpToPx(1.5f), k ? DensityUtil.dpToPx(10.0f) : DensityUtil.dpToPx(16.0f));
                    layoutParams.leftMargin = DensityUtil.dpToPx(1.5f);
                    layoutParams.rightMargin = DensityUtil.dpToPx(1.5f);
                    linearLayout.setBackgroundColor(this.context.getResources().getColor(R.color.text_color_primary));
                    linearLayout.setLayoutParams(layoutParams);
                    addView(linearLayout);
                }
                this.initialized = true;
            } else if (3 >= level || 11 <= level) {
                boolean i = true;
                for (j = 1; j <= 15; j++) {
                    i = !i;
                    linearLayout = new LinearLayout(this.context);
                    layoutParams = new LayoutParams(DensityUtil.dpToPx(1.5f), i ? DensityUtil.dpToPx(10.0f) : DensityUtil.dpToPx(16.0f));
                    layoutParams.leftMargin = DensityUtil.dpToPx(1.5f);
                    layoutParams.rightMargin = DensityUtil.dpToPx(1.5f);
                    linearLayout.setBackgroundColor(this.context.getResources().getColor(R.color.text_color_primary));
                    linearLayout.setLayoutParams(layoutParams);
                    addView(linearLayout);
                }
                this.initialized = true;
            } else {
                boolean j2 = true;
                for (j = 1; j <= 11; j++) {
                    j2 = !j2;
                    linearLayout = new LinearLayout(this.context);
                    layoutParams = new LayoutParams(DensityUtil.dpToPx(1.5f), j2 ? DensityUtil.dpToPx(10.0f) : DensityUtil.dpToPx(16.0f));
                    layoutParams.leftMargin = DensityUtil.dpToPx(1.5f);
                    layoutParams.rightMargin = DensityUtil.dpToPx(1.5f);
                    linearLayout.setBackgroundColor(this.context.getResources().getColor(R.color.text_color_primary));
                    linearLayout.setLayoutParams(layoutParams);
                    addView(linearLayout);
                }
                this.initialized = true;
            }
        }
    }

    /**
     * Shared by the handler callback and animateTick; it grows by one per tick, and its parity
     * picks each bar's direction.
     */
    private int tick = 0;

    /**
     * Counting positions from 1: on an odd tick, even-position bars grow from the 10 dp height to
     * the 16 dp height while odd-position bars shrink, and on an even tick the reverse. For
     * example, on tick 1 bar 2 grows and bar 3 shrinks, and tick 2 swaps them.
     */
    private static void animateTick(AudioAnimationView container, int tick) {
        for (int i = 1; i <= container.getChildCount(); i++) {
            boolean even = i % 2 == 0;
            boolean even2 = tick % 2 == 1;
            final View layout = container.getChildAt(i - 1);

            ValueAnimator anim = null;

            if (even2) {
                if (even) {
                    anim = ValueAnimator.ofFloat(DensityUtil.dpToPx(10.0f), DensityUtil.dpToPx(16.0f));
                } else {
                    anim = ValueAnimator.ofFloat(DensityUtil.dpToPx(16.0f), DensityUtil.dpToPx(10.0f));
                }
            } else {
                if (even) {
                    anim = ValueAnimator.ofFloat(DensityUtil.dpToPx(16.0f), DensityUtil.dpToPx(10.0f));
                } else {
                    anim = ValueAnimator.ofFloat(DensityUtil.dpToPx(10.0f), DensityUtil.dpToPx(16.0f));
                }
            }

            // Matches the 150 ms resend delay, so each animation ends as the next tick begins.
            anim.setDuration(150);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    // Each frame writes the value, truncated to int, into the child's own layout
                    // params, and requestLayout applies it.
                    ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                    layoutParams.height = (int) currentValue;
                    layout.requestLayout();
                    Log.e("AudioAnimationView", "onAnimationUpdate: " + currentValue);
                }
            });
            anim.start();
        }
    }

    /**
     * Starts the loop of ticks below; stop ends it.
     */
    public final void start() {
        // Clearing pending messages first keeps repeated start calls from running two interleaved
        // tick loops.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(0);
    }

    public final void stop() {
        // Breaks the self-rescheduling chain; animations already started still run to their end.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses the looper of the thread that constructs the view, so ticks and their animations run on
     * that thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            animateTick(AudioAnimationView.this,tick);
            Message message = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessageDelayed(message, 150);
            tick++;
            return false;
        }
    });
}
