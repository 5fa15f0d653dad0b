/*
 * Computes a sprite's bounds as its position-and-size rectangle with a fixed margin added to each
 * edge. Because each margin is added, a positive left or top margin moves that edge inward, while
 * a positive right or bottom margin moves it outward.
 */
package com.zenrimex.cyvabex.g.bounds;

import android.graphics.RectF;

import com.zenrimex.cyvabex.g.sprite.Sprite;

/**
 * 通过精灵的位置和size再加上相应的margin得到精灵bounds
 */
public final class MarginBounds implements BoundsCalculator {
    private float marginLeft;
    private float marginTop;
    private float marginRight;
    private float marginBottom;

    public MarginBounds(float marginLeft, float marginTop, float marginRight, float marginBottom) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    @Override
    public final void computeBounds(Sprite sprite, RectF rect) {
        // A null sprite or rect leaves rect unchanged. Example: x 100, width 50, margins 5 and -5
        // give left 105 and right 145.
        if (sprite != null && rect != null) {
            rect.left = sprite.x + marginLeft;
            rect.top = sprite.y + marginTop;
            rect.right = sprite.x + sprite.getWidth() + marginRight;
            rect.bottom = sprite.y + sprite.getHeight() + marginBottom;
        }
    }
}
