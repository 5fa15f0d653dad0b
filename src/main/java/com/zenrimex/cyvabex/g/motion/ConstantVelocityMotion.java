/*
 * Moves a sprite by one fixed time step at its current velocity and leaves the velocity unchanged.
 * The interval is in milliseconds and is converted to seconds before multiplying.
 */
package com.zenrimex.cyvabex.g.motion;

import com.zenrimex.cyvabex.g.sprite.Sprite;

/**
 * 一个匀速运动
 */
public final class ConstantVelocityMotion implements Motion {
    private final long interval;

    public ConstantVelocityMotion(long interval) {
        this.interval = interval;
    }

    @Override
    public final void step(Sprite sprite) {
        final float t = interval / 1000.0f; // go time t seconds
        final float x = sprite.velocityX * t;
        final float y = sprite.velocityY * t;
        sprite.x += x; // x = x0 + vx * t
        sprite.y += y;
    }
}
