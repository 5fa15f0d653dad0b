package com.zenrimex.cyvabex.g.motion;

import com.zenrimex.cyvabex.g.sprite.Sprite;

/**
 * 让某个精灵迈出一步
 */
public interface Motion {
    /**
     * 让sprite迈出一步
     *
     * @param sprite 要处理的精灵
     */
    void step(Sprite sprite);
}
