/*
 * Runnable that, when run, passes the FeedbackActivity it was built with to
 * FeedbackActivity.access$1300.
 */
package com.zenrimex.cyvabex;

final class FeedbackRunnable implements Runnable {
    private final FeedbackActivity activity;

    private FeedbackRunnable(FeedbackActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(FeedbackActivity activity) {
        return new FeedbackRunnable(activity);
    }

    @Override
    public final void run() {
        FeedbackActivity.access$1300(activity);
    }
}
