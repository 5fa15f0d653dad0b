/*
 * When run, calls requestContactsAndSync on the FindFriendsActivity handed to create. The private
 * constructor leaves create as the only way to build one.
 */
package com.zenrimex.cyvabex.login;

final class FindFriendsRunnable implements Runnable {
    private final FindFriendsActivity activity;

    private FindFriendsRunnable(FindFriendsActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(FindFriendsActivity activity) {
        return new FindFriendsRunnable(activity);
    }

    @Override
    public final void run() {
        activity.requestContactsAndSync();
    }
}
