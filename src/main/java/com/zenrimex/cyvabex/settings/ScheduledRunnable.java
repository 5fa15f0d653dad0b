/*
 * Stateless shared Runnable that logs out through LoginManager each time it runs. getInstance
 * returns the single instance for posting or scheduling.
 */
package com.zenrimex.cyvabex.settings;

import com.cyvabex.ui.LoginManager;

final class ScheduledRunnable implements Runnable {

    private static final ScheduledRunnable INSTANCE = new ScheduledRunnable();

    private ScheduledRunnable() {}

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public final void run() {
        LoginManager.logout();
    }
}
