/*
 * Base for drawable scene objects. It holds the position, size, rotation, visibility and velocity
 * that motions update and that subclasses read when drawing. It can also hold a bounds calculator
 * that recomputes one shared RectF on each query. Width and height are reached through overridable
 * getters, so subclasses can derive them instead of storing them.
 */
package com.zenrimex.cyvabex.g.sprite;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.zenrimex.cyvabex.g.bounds.BoundsCalculator;

/**
 * Be your all sprite's base class.
 */
public abstract class Sprite {
    public String name;

    public int z;

    /**
     * Any data to associate with the Sprite.
     */
    public Object tag;

    /**
     * position
     */
    public float x;
    public float y;
    private float width;
    private float height;

    /**
     * 旋转，单位是度
     */
    float rotation;

    /**
     * 是否可见
     */
    boolean visible = true;

    /**
     * 速度
     */
    public float velocityX;
    public float velocityY;

    /**
     * Created only once a calculator is set and reused afterwards, so getBounds returns null until
     * then.
     */
    private RectF bounds;
    private BoundsCalculator boundsCalculator;

    /**
     * 真正画的方法
     *
     * @param canvas  画布
     * @param scaleX  x轴方向的伸缩比
     * @param scaleY  y轴方向的伸缩比
     * @param counter the global counter.
     */
    public abstract void draw(Canvas canvas, float scaleX, float scaleY, int counter);

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Goes through getWidth, so subclasses that derive their width are respected.
     */
    public final float getRight() {
        return x + getWidth();
    }

    /**
     * 设置一个bounds计算器，当有计算器时getBounds()结果会被自动计算，否则边框的位置需要手动设置
     * 随着精灵的位置变化，bounds也跟着变化
     *
     * @param calculator 计算器
     */
    public final void setBoundsCalculator(BoundsCalculator calculator) {
        boundsCalculator = calculator;

        // Clearing the calculator later keeps the last computed rect, and getBounds then returns
        // it unchanged.
        if (calculator != null && bounds == null) {
            bounds = new RectF();
        }
    }

    /**
     * 得到这个精灵的边界
     *
     * @return 精灵的边界
     */
    public final RectF getBounds() {
        if (boundsCalculator != null && bounds != null) {
            boundsCalculator.computeBounds(this, bounds);
        }
        return bounds; // 这种实现的坏处，任何人都能修改
    }

    @Override
    public String toString() {
        // Sizes are read through the getters, so derived sizes appear in the output.
        return "AbstractSpirit{" +
                "name='" + name + '\'' +
                ", height=" + getHeight() +
                ", width=" + getWidth() +
                ", y=" + y +
                ", x=" + x +
                ", z=" + z +
                ", visible=" + visible +
                ", vx=" + velocityX +
                ", vy=" + velocityY +
                '}';
    }
}
