package com.cyvabex.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A call screen button whose icon turns with the device.
 */
public class CallMenuButton extends AppCompatImageView {

    public CallMenuButton(Context context) {
        super(context);
    }

    public CallMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns the button to the given angle in degrees, animated the short way round when asked.
     */
    public void rotateTo(int degrees, boolean animate) {
        float current = getRotation();
        float delta = ((degrees - current) % 360 + 540) % 360 - 180;
        animate().cancel();
        if (animate && isShown()) {
            animate().rotation(current + delta).setDuration(200).start();
        } else {
            setRotation(current + delta);
        }
    }
}
