/*
 * Wraps one private boolean, which is assigned only through the constructor.
 */
package com.zenrimex.cyvabex.data;

public final class FlagHolder {

    private boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
