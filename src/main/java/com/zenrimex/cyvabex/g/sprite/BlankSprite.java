/*
 * Sprite that draws nothing and contributes only its position, size and bounds.
 */
package com.zenrimex.cyvabex.g.sprite;

import android.graphics.Canvas;

/**
 * 一个空方块
 */
public final class BlankSprite extends Sprite {
    @Override
    public final void draw(Canvas canvas, float scaleX, float scaleY, int counter) {
        // Draw nothing.
    }
}
