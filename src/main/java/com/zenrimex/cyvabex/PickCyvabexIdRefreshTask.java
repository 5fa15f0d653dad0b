/*
 * Lets PickCyvabexIdActivity defer work on itself, for example through a handler post, with the
 * target activity fixed when create is called.
 */
package com.zenrimex.cyvabex;

/**
 * When run, hands the bound activity to PickCyvabexIdActivity.access$2700.
 */
final class PickCyvabexIdRefreshTask implements Runnable {
    
    /**
     * Set once by create, so each run acts on this same activity.
     */
    private final PickCyvabexIdActivity activity;

    private PickCyvabexIdRefreshTask(PickCyvabexIdActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(PickCyvabexIdActivity activity) {
        return new PickCyvabexIdRefreshTask(activity);
    }

    @Override
    public final void run() {
        PickCyvabexIdActivity.access$2700(activity);
    }
}
