/*
 * Draws a Drawable stretched over the sprite's scaled rectangle, setting its bounds again on every
 * draw.
 */
package com.zenrimex.cyvabex.g.sprite;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 一个画一个drawable的精灵
 */
public final class DrawableSprite extends Sprite {
    /**
     * 那个drawable
     */
    private Drawable drawable;

    public DrawableSprite(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void draw(Canvas canvas, float scaleX, float scaleY, int counter) {
        if (!visible) return;

        float x = this.x * scaleX;
        float y = this.y * scaleY;
        float width = this.getWidth() * scaleX;
        float height = this.getHeight() * scaleY;

        // Bounds are ints, so each edge is truncated: x 10.7 with width 20.6 gives left 10 and
        // right 31.
        drawable.setBounds((int) x, (int) y, (int) (x + width), (int) (y + height));
        drawable.draw(canvas);
    }
}
