/*
 * Runnable that calls hideMediaController on the SuperVideoView given to create, every time it
 * runs.
 */
package com.zenrimex.cyvabex.view;

final class SuperVideoViewStopTask implements Runnable {
    private final SuperVideoView view;

    private SuperVideoViewStopTask(final SuperVideoView view) {
        this.view = view;
    }

    public static Runnable create(SuperVideoView view) {
        return new SuperVideoViewStopTask(view);
    }

    @Override
    public final void run() {
        view.hideMediaController();
    }
}
