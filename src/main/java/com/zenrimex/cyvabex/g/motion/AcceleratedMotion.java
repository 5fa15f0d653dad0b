/*
 * Advances a sprite by one fixed time step under constant acceleration along y. The move uses the
 * velocity at the start of the step, and velocityY is updated only afterwards.
 */
package com.zenrimex.cyvabex.g.motion;

import com.zenrimex.cyvabex.g.sprite.Sprite;

/**
 * 一个加速运动
 */
public final class AcceleratedMotion implements Motion {
    private final long interval;

    public float acceleration = 2000.0f;

    public AcceleratedMotion(long interval) {
        this.interval = interval;
    }

    @Override
    public final void step(Sprite sprite) {
        // The interval is in milliseconds, so 16 gives t = 0.016 s.
        float t = interval / 1000.0f;
        float x = sprite.velocityX * t;
        float y = sprite.velocityY * t + acceleration * t * t / 2.0f;
        sprite.x += x;
        sprite.y += y;
        sprite.velocityY += acceleration * t; // vy = vy0 + at
    }
}
