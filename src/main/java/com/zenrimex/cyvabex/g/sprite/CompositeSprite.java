/*
 * Groups child sprites whose coordinates are relative to the composite's own position. The
 * composite's size is derived from the children's extents, and drawing shifts the canvas to its
 * origin before drawing each child in turn.
 */
package com.zenrimex.cyvabex.g.sprite;

import android.graphics.Canvas;

/**
 * 复合型的精灵
 */
public class CompositeSprite extends Sprite {
    /**
     * 内部所有的精灵
     */
    protected Sprite[] children = null;

    /**
     * 不能设置宽，而是通过children计算出包含的宽
     *
     * @param width 宽
     */
    @Override
    public final void setWidth(float width) {
    }

    @Override
    public final void setHeight(float height) {
    }

    @Override
    public final float getWidth() {
        // Width is the largest child right edge, floored at 0, and is 0 with no children. Example:
        // children at x 10 with width 20 and at x 50 with width 5 give 55.
        float result = 0;

        if (children != null) {
            for (Sprite child : children) {
                float right = child.x + child.getWidth();

                if (right > result) {
                    result = right;
                }
            }
        }
        return result;
    }

    @Override
    public final float getHeight() {
        float result = 0;

        if (children != null) {
            for (Sprite child : children) {
                float top = child.y + child.getHeight();

                if (top > result) {
                    result = top;
                }
            }
        }
        return result;
    }

    @Override
    public final void draw(Canvas canvas, float scaleX, float scaleY, int counter) {
        if (!visible) return;

        if (children != null) {
            // save and restore keep the translation confined to this subtree, so siblings drawn
            // later are not shifted.
            canvas.save();

            // 画某个精灵之前，移一下位置
            canvas.translate(x * scaleX, y * scaleY);

            for (Sprite spirit : children) {
                spirit.draw(canvas, scaleX, scaleY, counter);
            }

            canvas.restore();
        }
    }
}
