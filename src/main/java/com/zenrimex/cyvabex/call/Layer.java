/*
 * Shared contract for call overlays: show, hide and isShowing, plus a package-visible priority.
 */
package com.zenrimex.cyvabex.call;

public abstract class Layer {

    int priority;

    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();

}
