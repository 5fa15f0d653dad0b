/*
 * A Runnable that passes the InfoSettingsActivity captured by create to
 * InfoSettingsActivity.access$1700 when run, so the call can be posted to run later.
 */
package com.zenrimex.cyvabex;

final class InfoSettingsActivityTask implements Runnable {
    
    private final InfoSettingsActivity activity;

    private InfoSettingsActivityTask(InfoSettingsActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(InfoSettingsActivity activity) {
        return new InfoSettingsActivityTask(activity);
    }

    @Override
    public final void run() {
        InfoSettingsActivity.access$1700(activity);
    }
}
