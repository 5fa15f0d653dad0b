/*
 * Wraps one private boolean, which is assigned only by the constructor.
 */
package com.zenrimex.cyvabex.data;

public final class ToggleHolder {

    private boolean visible;

    public ToggleHolder(boolean visible) {
        this.visible = visible;
    }
}
