/*
 * Shows one of several frame sprites at a time, chosen from the global draw counter so that the
 * frames loop. The frames are pinned to the sprite's origin and resized along with it. Setting
 * frozen stops the index from advancing and keeps the last frame shown.
 */
package com.zenrimex.cyvabex.g.sprite;

import android.graphics.Canvas;

/**
 * 一个循环帧动画的精灵
 */
public final class CycleSprite extends Sprite {
    /**
     * 内部所有的精灵
     */
    private final Sprite[] frames;

    /**
     * 每个精灵播放多少次
     */
    private final int framesPerStep;

    /**
     * 当前展示的精灵下标
     */
    private int currentIndex;

    /**
     * 不播放了，永远停在这个位置上
     */
    public boolean frozen;

    public CycleSprite(Sprite[] frames) {
        this.frames = frames;
        this.framesPerStep = 1;

        for (int i = 0; i < frames.length; i++) {
            Sprite frame = frames[i];
            frame.x = 0;
            frame.y = 0;
        }
    }

    @Override
    public final void setWidth(float width) {
        super.setWidth(width);

        for (Sprite sprite : frames) {
            sprite.setWidth(width);
        }
    }

    @Override
    public final void setHeight(float height) {
        super.setHeight(height);

        for (Sprite sprite : frames) {
            sprite.setHeight(height);
        }
    }

    @Override
    public final void draw(Canvas canvas, float scaleX, float scaleY, int counter) {
        if (!visible) return;

        canvas.save();
        canvas.translate(x * scaleX, y * scaleY);

        if (!frozen) {
            // With one step per frame the index is counter mod frame count, so 3 frames and
            // counter 7 give frame 1. This needs at least one frame and a non-negative counter,
            // because Java's % keeps the sign.
            currentIndex = (counter % (frames.length * framesPerStep)) / framesPerStep;
        }

        frames[currentIndex].draw(canvas, scaleX, scaleY, counter);

        canvas.restore();
    }
}
