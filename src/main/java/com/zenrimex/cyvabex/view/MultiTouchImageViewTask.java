/*
 * Runnable that, each time it runs, passes its MultiTouchImageView to the static
 * MultiTouchImageView.access$1300.
 */
package com.zenrimex.cyvabex.view;

final class MultiTouchImageViewTask implements Runnable {
    private final MultiTouchImageView view;

    private MultiTouchImageViewTask(final MultiTouchImageView view) {
        this.view = view;
    }

    /**
     * The only way to construct one.
     */
    public static Runnable create(MultiTouchImageView view) {
        return new MultiTouchImageViewTask(view);
    }

    @Override
    public final void run() {
        MultiTouchImageView.access$1300(view);
    }
}
