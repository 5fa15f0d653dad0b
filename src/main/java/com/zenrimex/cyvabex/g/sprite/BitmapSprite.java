/*
 * Draws a bitmap stretched to the sprite's width and height, rotated about its center and placed
 * at its scaled position, reusing one Matrix per sprite.
 */
package com.zenrimex.cyvabex.g.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 一个画图的精灵
 */
public final class BitmapSprite extends Sprite {
    /**
     * 里面的bitmap
     */
    public Bitmap bitmap;

    /**
     * 实例化一个Matrix对象，这样每次绘制精灵时不用都重新 new 一个
     */
    private Matrix matrix = new Matrix();

    @Override
    public final void draw(Canvas canvas, float scaleX, float scaleY, int counter) {
        if (!visible) return; // 不可见，不画

        final float x = this.x * scaleX;
        final float y = this.y * scaleY;
        final float width = this.getWidth() * scaleX;
        final float height = this.getHeight() * scaleY;

        matrix.reset(); // 先重置
        // The transforms apply in this order: scale to the screen, stretch the bitmap's pixels to
        // the sprite's size, rotate about the scaled center while still at the origin, then
        // translate. Translating before rotating would move the pivot.
        matrix.postScale(scaleX, scaleY);
        matrix.postScale(this.getWidth() / bitmap.getWidth(), this.getHeight() / bitmap.getHeight());
        matrix.postRotate(rotation, width / 2, height / 2);
        matrix.postTranslate(x, y);

        canvas.drawBitmap(bitmap, matrix, null);
    }
}
