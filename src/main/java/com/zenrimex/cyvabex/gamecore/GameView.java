/*
 * Draws a GameModel's sprites scaled from model units to pixels and turns touches into model-space
 * TouchEvents. attachModel must come first: it makes this view the model's update listener, so
 * notifyViewUpdated schedules a redraw, and it requests a new layout for the chosen scale mode.
 * Until then the view measures to the given specs, draws nothing and leaves touches to View.
 */
package com.zenrimex.cyvabex.gamecore;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenrimex.cyvabex.g.sprite.Sprite;
import com.zenrimex.cyvabex.util.SdkVersion;

public class GameView extends View implements ModelListener {

    private static final String TAG = "GameView";

    private GameModel model;

    private int scaleMode = ScaleMode.FIXED_WIDTH;

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public GameView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public final void attachModel(GameModel model, int scaleMode) {
        this.model = model;
        this.model.viewListener = this;
        this.scaleMode = scaleMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int wSize, int hSize) {
        // Before attachModel there is no model size, so the specs are kept as they are.
        int width = MeasureSpec.getSize(wSize);
        int height = MeasureSpec.getSize(hSize);
        // With FIXED_WIDTH, a 1080-pixel width and a 320 by 480 model give a height of 1080 * 480
        // / 320 = 1620. FILL keeps both sizes, and the spec modes are ignored in every case.
        switch (model == null ? ScaleMode.FILL : scaleMode) {
            case ScaleMode.FIXED_HEIGHT:
                width = (int)(height * model.width / model.height);
                break;
            case ScaleMode.FIXED_WIDTH:
                height = (int)(width * model.height / model.width);
                break;
            default:
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (model != null) {
            // Separate x and y scales, so under FILL the sprites stretch to the view.
            float scaleX = getMeasuredWidth() / model.width;
            float scaleY = getMeasuredHeight() / model.height;
            for (Sprite s : model.sprites) {
                s.draw(canvas, scaleX, scaleY, model.level);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (model != null && model.touchEnabled) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    float tx = event.getX();
                    float ty = event.getY();
                    float scaleX = getMeasuredWidth() / model.width;
                    float scaleY = getMeasuredHeight() / model.height;
                    // Dividing by the scale maps pixels back to model units: at scale 1080 / 320 =
                    // 3.375, x 540 becomes 160. Only ACTION_DOWN is consumed; other actions go to
                    // View.
                    model.dispatchEvent(new TouchEvent(tx / scaleX, ty / scaleY));
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final void onModelUpdated() {
        Log.d(TAG, "onModelUpdated");
        // Both post calls may be made from any thread; from API 16 on, the redraw waits for the
        // next animation frame.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            postInvalidateOnAnimation();
        } else {
            postInvalidate();
        }
    }

    public static final class ScaleMode {

        public static final int FIXED_WIDTH = 1;

        public static final int FIXED_HEIGHT = 2;

        public static final int FILL = 3;

        protected ScaleMode() {
        }

        private static final int[] modes = {
                FIXED_WIDTH,
                FIXED_HEIGHT,
                FILL,
        };

        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return modes.clone();
        }
    }
}
