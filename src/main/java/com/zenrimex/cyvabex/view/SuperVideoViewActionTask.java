/*
 * Runnable that passes its SuperVideoView to the static SuperVideoView.access$1800 each time it
 * runs; create is the only way to build one.
 */
package com.zenrimex.cyvabex.view;

final class SuperVideoViewActionTask implements Runnable {
    private final SuperVideoView view;

    private SuperVideoViewActionTask(final SuperVideoView view) {
        this.view = view;
    }

    public static Runnable create(SuperVideoView view) {
        return new SuperVideoViewActionTask(view);
    }

    @Override
    public final void run() {
        SuperVideoView.access$1800(view);
    }
}
