package com.zenrimex.cyvabex.g.bounds;

import android.graphics.RectF;

import com.zenrimex.cyvabex.g.sprite.Sprite;

/**
 * 计算某个精灵的bounds
 */
public interface BoundsCalculator {
    /**
     * 计算某个精灵的bounds
     *
     * @param sprite 那个精灵，不能为Null
     * @param rect   输出，存放结果，不能为Null
     */
    void computeBounds(Sprite sprite, RectF rect);
}
