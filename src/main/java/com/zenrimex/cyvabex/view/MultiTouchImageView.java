/*
 * PhotoView that, while draggable and not zoomed, lets the image be dragged down to shrink it and
 * fade a black backdrop. On release it either hands off to an exit listener or animates back to
 * rest. dispatchTouchEvent updates translateX, translateY, scale and backgroundAlpha, and onDraw
 * reads them each frame to paint the backdrop and transform the canvas before PhotoView draws the
 * image. A quick single tap is reported through OnTapListener after a 300 ms delay.
 */
package com.zenrimex.cyvabex.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.senab.photoview.PhotoView;

public class MultiTouchImageView extends PhotoView {
    private float downX;
    private float downY;
    // image translate
    public float translateX;
    public float translateY;

    /**
     * Drag shrink applied in onDraw, separate from PhotoView's own zoom returned by getScale(). It
     * is kept between minScale and 1 during a drag.
     */
    public float scale = 1.0f;
    private float minScale = 0.50f;

    OnTapListener onTapListener;
    private OnExitListener onExitListener;

    private Paint backgroundPaint;
    /**
     * Alpha of the black backdrop, from 0 to 255; it is 255 at rest and falls as the image is
     * dragged down.
     */
    int backgroundAlpha = 255;


    /**
     * Set once a move has produced a downward offset. Until then, a move that only shifted
     * sideways is passed straight on.
     */
    public boolean hasDragged;
    private boolean draggable;//true: drag zoom out
    long downTime;//time of the last ACTION_DOWN, a tap must end within a second

    //toggled on every ACTION_DOWN, so a second quick touch cancels the tap
    boolean tapCandidate;

    /**
     * Cached in onSizeChanged; onDraw uses them for the backdrop size and the scale pivot.
     */
    public int viewWidth;//this view size
    public int viewHeight;

    public MultiTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
    }

    public MultiTouchImageView(Context context) {
        this(context, null);
    }

    public MultiTouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundPaint.setAlpha(backgroundAlpha);
        // Order matters here. The backdrop is drawn untransformed so it covers the whole view, and
        // only then do the translation and the centre-pivoted scale apply, affecting just the
        // image drawn by super.
        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale, viewWidth / 2, viewHeight / 2);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Drag handling runs only at PhotoView's unzoomed scale, so a zoomed image pans and
        // pinches as usual. getAction() is not masked, so secondary pointer down and up events
        // match no case.
        if (getScale() == 1  && draggable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    tapCandidate = !tapCandidate;
                    downTime = SystemClock.elapsedRealtime();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move that has shifted only sideways, before any vertical drag, goes to the
                    // default handling untouched.
                    if (translateY == 0 && translateX != 0 && !hasDragged){
                        return super.dispatchTouchEvent(event);
                    }
                    if (translateY >= 0 && event.getPointerCount() == 1) {
                        float y = event.getY();
                        float x = event.getX();
                        translateX = x - downX;
                        translateY = y - downY;
                        //move up not allowed
                        if (translateY < 0) {
                            translateY = 0;
                        }
                        // The shrink grows linearly with the downward offset. At 250 px, moveScale
                        // is 0.5, giving scale 0.5 and alpha 127. At 500 px the scale would be 0,
                        // so it is clamped to minScale, and alpha drops to 0.
                        float moveScale = translateY / 500;
                        if (scale >= minScale && scale <= 1) {
                            scale = 1 - moveScale;
                            backgroundAlpha = (int) (255 * (1 - moveScale));
                            if (backgroundAlpha > 255) {
                                backgroundAlpha = 255;
                            } else if (backgroundAlpha < 0) {
                                backgroundAlpha = 0;
                            }
                        }
                        if (scale < minScale) {
                            scale = minScale;
                        } else if (scale > 1) {
                            scale = 1;
                        }
                        invalidate();
                        if (translateY != 0) {
                            hasDragged = true;
                        }
                        // Consuming the move keeps PhotoView from panning while the image is being
                        // dragged.
                        return true;
                    } else if (translateY >= 0 && scale < 0.95) {
                        // With more than one pointer down and the image already shrunk below 0.95,
                        // moves are swallowed rather than passed to PhotoView.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        // Releasing more than 500 px below the touch point exits, and an exit
                        // listener is required because its absence throws.
                        if (translateY > 500) {
                            if (onExitListener == null) {
                                throw new RuntimeException("MultiTouchImageView: onExitLister can't be null ! call setOnExitListener() ");
                            } else {
                                onExitListener.onExit(this, translateX, translateY);
                            }
                        } else {
                            //image reset animation
                            getScaleAnimation().start();
                            // These run alongside the scale animation above. All four last 300 ms
                            // and go from the current values back to rest. Only the scale
                            // animation invalidates, so its frames also redraw the translation and
                            // alpha.
                            getTranslateXAnimation().start();
                            getTranslateYAnimation().start();
                            getAlphaAnimation().start();
                        }
                        hasDragged = false;
                        //report a single quick tap that did not move the image
                        postDelayed(() -> {
                            // Checked 300 ms after release. A tap counts only with no offset left,
                            // the toggle still set from a single down, less than a second since
                            // that down, and a listener present. The toggle is cleared afterwards
                            // either way.
                            if (translateX == 0 && translateY == 0 && tapCandidate
                                    && SystemClock.elapsedRealtime() - downTime < 1000
                                    && onTapListener != null) {
                                onTapListener.onTap();
                            }
                            tapCandidate = false;
                        }, 300);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel snaps scale, translation and backgroundAlpha back without animating;
                    // hasDragged keeps its value.
                    scale = 1;
                    translateX = 0;
                    translateY = 0;
                    backgroundAlpha = 255;
                    // A zeroed downTime makes any pending tap check fail its one-second test.
                    downTime = 0;
                    invalidate();
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    //Background transparency
    private ValueAnimator getAlphaAnimation() {
        // Built fresh on each release so it starts from the alpha reached during the drag. It
        // writes the field without invalidating.
        ValueAnimator objectAnimator = ValueAnimator.ofInt(backgroundAlpha, 255);
        objectAnimator.setDuration(300);
        objectAnimator.addUpdateListener(animation -> backgroundAlpha = (Integer) animation.getAnimatedValue());
        return objectAnimator;
    }

    private ValueAnimator getTranslateYAnimation() {
        ValueAnimator valAnimator = ValueAnimator.ofFloat(translateY, 0);
        valAnimator.setDuration(300);
        valAnimator.addUpdateListener(animation -> translateY = (Float) animation.getAnimatedValue());
        return valAnimator;
    }

    private ValueAnimator getTranslateXAnimation() {
        ValueAnimator valAnimator = ValueAnimator.ofFloat(translateX, 0);
        valAnimator.setDuration(300);
        valAnimator.addUpdateListener(animation -> translateX = (Float) animation.getAnimatedValue());
        return valAnimator;
    }

    private ValueAnimator getScaleAnimation() {
        ValueAnimator valAnimator = ValueAnimator.ofFloat(scale, 1);
        valAnimator.setDuration(300);
        valAnimator.addUpdateListener(animation -> {
            scale = (Float) animation.getAnimatedValue();
            invalidate();
        });
        valAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        });
        return valAnimator;
    }


    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Floor for the drag shrink; the scale is clamped to it once 1 - offset / 500 falls below it.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public void setOnExitListener(OnExitListener onExitListener) {
        this.onExitListener = onExitListener;
    }

    /**
     * Redraws so the backdrop shows the new alpha at once.
     */
    public void setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        invalidate();
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    /**
     * Receives the view and the offset it had at release.
     */
    public interface OnExitListener {
        /**
         * Called when the image is released after being dragged down far enough
         */
        void onExit(MultiTouchImageView v, float translateX, float translateY);
    }

    public interface OnTapListener {
        /**
         * Called on a single tap while the view is draggable
         */
        void onTap();
    }
}
