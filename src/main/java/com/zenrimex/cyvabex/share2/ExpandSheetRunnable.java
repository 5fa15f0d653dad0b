/*
 * Moves its BottomSheetBehavior to the expanded state each time it runs; create is the only way to
 * build one, and it holds just the behavior given.
 */
package com.zenrimex.cyvabex.share2;

import android.support.design.widget.BottomSheetBehavior;

/**
 * Opens the share sheet fully once it is shown.
 */
final class ExpandSheetRunnable implements Runnable {
    private final BottomSheetBehavior behavior;

    private ExpandSheetRunnable(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    static ExpandSheetRunnable create(BottomSheetBehavior behavior) {
        return new ExpandSheetRunnable(behavior);
    }

    @Override
    public void run() {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
