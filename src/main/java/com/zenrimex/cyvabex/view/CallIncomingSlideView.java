/*
 * An incoming-call strip that the user drags to answer, decline, or answer with the camera off. On
 * its first layout it records its full width and button height, then starts an animation on
 * animView one second later. Pressing a button cancels any pending posts, anchors the strip to one
 * edge and hides the other buttons; moving shrinks the strip by the drag distance. On release it
 * fires the callback if the strip is near its minimum width. Either way, slideRunnable then grows
 * the strip back in steps and restores the buttons. release() clears the runtime state so that the
 * next layout builds it again.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

public class CallIncomingSlideView extends RelativeLayout implements View.OnTouchListener {
    /**
     * Pixels added per slide tick; with ticks every 10 ms, a 500px strip grows back from 100px in
     * 16 ticks (400 / 25).
     */
    private static final int SLIDE_STEP = 25;
    private static final int SLIDE_INTERVAL = 10;
    private static final int CALL_TYPE_VIDEO = 1;
    private static final int CALL_TYPE_AUDIO = 2;

    /**
     * Static, so all instances post to one handler; removeCallbacks targets the specific runnable,
     * so one instance's removals leave another's posts alone.
     */
    static Handler handler = new Handler();
    View shortTrack;
    View animView;
    /**
     * -1 until the first layout stores the measured width here.
     */
    public int fullWidth = -1;
    public CircleButton answerButton;
    public CircleButton declineButton;
    private int minWidth;
    private int buttonSize;
    /**
     * Raw screen X of ACTION_DOWN; raw coordinates stay valid while the strip itself resizes and
     * re-anchors under the finger.
     */
    private int downX;
    int currentWidth;
    CircleButton cameraOffButton;
    Runnable slideRunnable;
    Runnable startAnimRunnable;
    WidthAnimator widthAnimator;
    int callType;
    private Callback callback;
    private boolean initialized = false;
    /**
     * Set from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; slideRunnable reads it to skip
     * restoring the buttons if a new drag began during the slide back.
     */
    boolean dragging = false;
    static int slideBgRes = R.drawable.call_incoming_slide_bg;

    public CallIncomingSlideView(Context context) {
        super(context);
    }

    public CallIncomingSlideView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CallIncomingSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once, until release() clears the flag; later layouts caused by setWidth skip this
        // block.
        if (!initialized) {
            if (fullWidth == -1) {
                fullWidth = getMeasuredWidth();
                buttonSize = getMeasuredHeight();
            }
            currentWidth = fullWidth;
            if (callType == CALL_TYPE_VIDEO) {
                // Video calls stop at two button widths minus 3dp, e.g. buttonSize 120 at density
                // 2 gives 240 - 6 = 234, so the camera-off drag leaves room beside the invisible
                // answer button.
                minWidth = buttonSize * 2 - (int) (getResources().getDisplayMetrics().density * 3);
            } else {
                minWidth = buttonSize;
            }
            widthAnimator = new WidthAnimator(buttonSize, fullWidth);
            slideRunnable = new Runnable() {
                @Override
                public void run() {
                    currentWidth += SLIDE_STEP;
                    currentWidth = Math.min(currentWidth, fullWidth);
                    setWidth(currentWidth);
                    // Reschedules itself until the width hits fullWidth; only then, and only with
                    // no drag in progress, are the buttons and backgrounds restored and the
                    // animation queued again.
                    if (currentWidth != fullWidth) {
                        handler.postDelayed(slideRunnable, SLIDE_INTERVAL);
                    } else if (!dragging) {
                        answerButton.setVisibility(View.VISIBLE);
                        declineButton.setVisibility(View.VISIBLE);
                        if (callType == CALL_TYPE_VIDEO) {
                            cameraOffButton.setVisibility(View.VISIBLE);
                        }
                        setBackgroundResource(slideBgRes);
                        // Undoes the background swap made when the camera-off button is pressed.
                        shortTrack.setBackgroundResource(0);
                        handler.postDelayed(startAnimRunnable, 1000);
                    }
                }
            };
            startAnimRunnable = new Runnable() {
                @Override
                public void run() {
                    if (widthAnimator != null) {
                        WidthAnimator animator = widthAnimator;
                        animator.targetView = animView;
                        animator.mode = WidthAnimator.DEFAULT_MODE;
                        // Sets the frame for time 0 and saves the current background before
                        // starting; release() later clears that saved background.
                        animator.applyFrame(animator.frameAt(0L));
                        animator.targetView.setVisibility(View.VISIBLE);
                        animator.originalBackground = animView.getBackground();
                        animator.start();
                    }
                }
            };
            // The first animation starts one second after the first layout.
            handler.postDelayed(startAnimRunnable, 1000);
            initialized = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        answerButton = (CircleButton) findViewById(R.id.call_answer);
        declineButton = (CircleButton) findViewById(R.id.call_decline);
        cameraOffButton = (CircleButton) findViewById(R.id.call_answer_camera_off);
        answerButton.setOnTouchListener(this);
        declineButton.setOnTouchListener(this);
        cameraOffButton.setOnTouchListener(this);
        animView = findViewById(R.id.call_incoming_anim);
        shortTrack = findViewById(R.id.short_track);

        // Button colors and icons
        Resources r = getResources();
        int res = R.drawable.call_answer_video;
        answerButton.setBackgroundNormalColor(r.getColor(R.color.call_incoming_answer_bg_normal_color));
        answerButton.setBackgroundPressedColor(r.getColor(R.color.call_incoming_answer_bg_pressed_color));
        answerButton.setImageResource(res);

        res = R.drawable.call_decline;
        declineButton.setBackgroundNormalColor(r.getColor(R.color.call_incoming_decline_bg_normal_color));
        declineButton.setBackgroundPressedColor(r.getColor(R.color.call_incoming_decline_bg_pressed_color));
        declineButton.setImageResource(res);

        res = R.drawable.call_answer_camera_off;
        cameraOffButton.setBackgroundNormalColor(r.getColor(R.color.call_incoming_answer_bg_selected_color));
        cameraOffButton.setBackgroundPressedColor(r.getColor(R.color.call_incoming_answer_bg_pressed_color));
        cameraOffButton.setImageResource(res);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Becomes the smallest width the strip may shrink to for the touched button.
        int width = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                dragging = true;
                v.setPressed(true);
                // The animation and the pending posts are stopped so they don't resize or restyle
                // the strip during the drag.
                if (widthAnimator != null) {
                    widthAnimator.stop();
                }
                handler.removeCallbacks(startAnimRunnable);
                handler.removeCallbacks(slideRunnable);
                if (v == answerButton) {
                    // Answer and camera-off anchor right, so shrinking the width pulls the left
                    // edge toward the right.
                    alignRight();
                    declineButton.setVisibility(View.GONE);
                    cameraOffButton.setVisibility(View.GONE);
                } else if (v == declineButton) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                    // A rule value of 0 removes ALIGN_PARENT_RIGHT before left alignment is added;
                    // decline anchors left so its strip shrinks from the right.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    setLayoutParams(lp);
                    answerButton.setVisibility(View.GONE);
                    cameraOffButton.setVisibility(View.GONE);
                } else if (v == cameraOffButton) {
                    alignRight();
                    // For video calls the answer button becomes INVISIBLE rather than GONE, so it
                    // keeps its place in the layout.
                    answerButton.setVisibility(callType == CALL_TYPE_VIDEO ? View.INVISIBLE : View.GONE);
                    declineButton.setVisibility(View.GONE);
                    // During a camera-off drag the slide background moves from the whole strip to
                    // shortTrack.
                    setBackgroundResource(0);
                    shortTrack.setBackgroundResource(slideBgRes);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (v == cameraOffButton) {
                    width = minWidth;
                } else {
                    width = buttonSize;
                }
                // Decline is dragged leftward, so its offset is negated. For example, DOWN at 600
                // and MOVE at 450 give -150, which becomes 150 for decline; for answer it stays
                // -150.
                int moveX = (int) event.getRawX() - downX;
                if (v == declineButton) {
                    moveX = -moveX;
                }
                // Moves in the wrong direction are ignored and the width stays as it was.
                if (moveX < 0)
                    break;
                // Clamps to the minimum: fullWidth 500, width 100 and moveX 450 give 50 < 100, so
                // moveX becomes 400 and the width becomes 100.
                if (fullWidth - moveX < width) {
                    moveX = fullWidth - width;
                }
                currentWidth = fullWidth - moveX;
                setWidth(currentWidth);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (v == cameraOffButton) {
                    width = minWidth;
                } else {
                    width = buttonSize;
                }
                dragging = false;
                v.setPressed(false);
                // Fires only on ACTION_UP within 20px of the minimum. With buttonSize 100, a width
                // of 115 triggers and 125 does not. ACTION_CANCEL or a null callback just slides
                // back.
                if (event.getAction() == MotionEvent.ACTION_UP && currentWidth <= width + 20 && callback != null) {
                    if (v == answerButton) {
                        if (callType == CALL_TYPE_AUDIO) {
                            callback.answerAudio();
                        } else {
                            callback.answerVideo();
                        }
                    } else if (v == declineButton) {
                        callback.decline();
                    } else if (v == cameraOffButton) {
                        callback.answerCameraOff();
                    }
                }
                // Slides back even after a callback has fired.
                handler.postDelayed(slideRunnable, SLIDE_INTERVAL);
                break;
        }
        // Consumes every event so the button keeps receiving the whole gesture.
        return true;
    }

    public final void release() {
        // Cleared so the next onLayout rebuilds the animator and the runnables.
        initialized = false;
        if (widthAnimator != null) {
            WidthAnimator animator = widthAnimator;
            animator.stop();
            animator.animation = null;
            animator.originalBackground = null;
            widthAnimator = null;
        }
        handler.removeCallbacks(slideRunnable);
        slideRunnable = null;
        startAnimRunnable = null;
        callback = null;
    }

    public interface Callback {
        void answerAudio();

        void answerVideo();

        void answerCameraOff();

        void decline();
    }

    /**
     * callType is read by onLayout only on first layout, so minWidth follows the value set before
     * then. The buttons come from onFinishInflate, so this must run after inflation.
     */
    public void setVideo(boolean video) {
        if (video) {
            callType = CALL_TYPE_VIDEO;
            answerButton.setImageResource(R.drawable.call_answer_video);
            cameraOffButton.setVisibility(View.VISIBLE);
        } else {
            callType = CALL_TYPE_AUDIO;
            answerButton.setImageResource(R.drawable.call_answer_audio);
            cameraOffButton.setVisibility(View.GONE);
        }
    }

    private void alignRight() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(lp);
    }

    /**
     * Resizes through the layout params, which triggers a new layout pass.
     */
    public void setWidth(int width) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.width = width;
        setLayoutParams(lp);
    }
}
